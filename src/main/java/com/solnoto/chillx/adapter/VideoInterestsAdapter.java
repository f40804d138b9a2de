/*
 * Shows the user's chosen interests as round images, each with its check mark visible, and lets a
 * tap on the avatar drop one from the selection. The tap hides the check mark at once. After 200
 * ms the entry's selected flag is cleared and it moves from selected to unselected genres in the
 * shared UserPreferences. It is then saved and removed from the grid fragment's explore list,
 * InterestsTabFragment.reset is called and the list is redrawn. The handler used for that delay is
 * created along with the view holders, not in the constructor.
 */
package com.solnoto.chillx.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.InterestsGridFragment;
import com.solnoto.chillx.fragment.InterestsTabFragment;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoInterestsAdapter extends BaseRewardsAdapter {

	private static final String TAG12 = VideoInterestsAdapter.class.getSimpleName();

	Handler handler;
	InterestsGridFragment fragment;

	public List<SortableEntry> interests;

	private ChillX app;

	/**
	 * Create a {@link VideoInterestsAdapter}
	 */
	public VideoInterestsAdapter(final ChillX app, final List<SortableEntry> interests, InterestsGridFragment fragment) {
		this.fragment = fragment;
		this.interests = interests;
		this.app = app;
	}

	@Override
	public int getItemCount() {
		return interests.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_preferences_interests_tab_option_item, viewGroup, false);
		VideoInterestViewHolder videoVH = new VideoInterestViewHolder(view);
		// Each new holder replaces the handler; taps only reach created holders, so the handler
		// exists before a click posts to it, and it is bound to the thread running
		// onCreateViewHolder.
		handler = new Handler();
		return videoVH;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final VideoInterestViewHolder interestsViewHolder = (VideoInterestViewHolder) holder;

		final SortableEntry entry = interests.get(position);

		interestsViewHolder.title.setText("" + entry.label);

		if (entry.value != null && !entry.value.isEmpty()) {
			Picasso.with(ActivityUtils.getApplication(fragment)).load(entry.value).placeholder(R.drawable.videos_scalable).error(R.drawable.videos_scalable).into(interestsViewHolder.avatar, null);
			// The check mark is made visible in both branches, so every bound item shows it until
			// it is tapped.
			interestsViewHolder.checkImage.setVisibility(View.VISIBLE);
		} else {
			interestsViewHolder.avatar.setImageResource(R.drawable.videos_scalable);
			interestsViewHolder.checkImage.setVisibility(View.VISIBLE);
		}

		interestsViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {

				interestsViewHolder.checkImage.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					public final void run() {
						// Each step here indexes interests with the position captured at bind
						// time, so it acts on whatever entry sits at that index when the runnable
						// fires.
						interests.get(position).selected = false;
						UserPreferences preferences = UserPrefs.getInstance(ActivityUtils.getApplication(fragment)).getUserPreferences();
						preferences.unselectedGenres.add(interests.get(position));
						preferences.selectedGenres.remove(interests.get(position));
						ChillXDatabase.getInstance(preferences.app).saveInterest(interests.get(position));
						preferences.dirty = true;
						fragment.exploreItems.remove(interests.get(position));
						InterestsTabFragment.reset();
						// The check mark is shown again before the redraw, so the holder looks the
						// same as a freshly bound one.
						interestsViewHolder.checkImage.setVisibility(View.VISIBLE);
						notifyDataSetChanged();

					}
				}, 200);
			}
		});
	}

	public static final class VideoInterestViewHolder extends RecyclerView.ViewHolder {
		private CircleImageView avatar;
		private TextView title;
		ImageView checkImage;

		public VideoInterestViewHolder(View itemView) {
			super(itemView);
			avatar = (CircleImageView) itemView.findViewById(R.id.circleView);
			checkImage = (ImageView) itemView.findViewById(R.id.circleViewSelectedCheckImage);
			title = (TextView) itemView.findViewById(R.id.txtIntereststabItemtitle);
		}
	}

}
