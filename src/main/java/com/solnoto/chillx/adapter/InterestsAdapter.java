/*
 * Lists interest entries as round images with labels so the user can pick one from the explore
 * grid. Binding loads each entry's image URL through Picasso, with a default drawable while
 * loading, on failure or when the URL is null or empty. A tap on the avatar shows a check mark.
 * After 200 ms on the handler, the entry is marked selected in the shared UserPreferences, saved
 * to the database and removed from the fragment's explore list, and then the list is redrawn. Taps
 * on the row container only hide the soft keyboard.
 */
package com.solnoto.chillx.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.InterestsExploreFragment;
import com.solnoto.chillx.fragment.InterestsTabFragment;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InterestsAdapter extends BaseRewardsAdapter {

	private static final String TAG11 = InterestsAdapter.class.getSimpleName();

	/**
	 * Created in the constructor with the no-argument Handler constructor, which binds it to the
	 * calling thread's Looper, so the adapter must be built on the UI thread for the delayed view
	 * updates to run there.
	 */
	Handler handler;
	InterestsExploreFragment fragment;
	private ChillX app;

	/**
	 * Set to 0 in the constructor; onBindViewHolder binds the label and image only when it is 0.
	 */
	private int mode;

	public List<SortableEntry> interests;

	/**
	 * Create an {@link InterestsAdapter}
	 */
	public InterestsAdapter(final ChillX app, final List<SortableEntry> interests, InterestsExploreFragment fragment) {
		this.fragment = fragment;
		this.mode = 0;
		this.interests = interests;
		this.handler = new Handler();
		this.app = app;
	}

	@Override
	public int getItemCount() {
		return interests.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_preferences_interests_tab_option_item, viewGroup, false);
		return new InterestViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final InterestViewHolder interestsViewHolder = (InterestViewHolder) holder;

		if (mode == 0) {
			final SortableEntry entry = interests.get(position);

			// String concatenation turns the label into text, so a null label shows as the word
			// null instead of throwing.
			interestsViewHolder.title.setText("" + entry.label);
			if (entry.value != null && !entry.value.isEmpty()) {
				Picasso.with(ActivityUtils.getApplication(fragment)).load(entry.value).placeholder(R.drawable.default_scaled).error(R.drawable.default_scaled).into(interestsViewHolder.avatar, null);
			} else {
				interestsViewHolder.avatar.setImageResource(R.drawable.default_scaled);
			}
		}

		// The listener is replaced on every bind; the keyboard hide sits in a catch-all so a
		// failing service lookup or token never breaks the tap.
		interestsViewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				try {
					InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} catch (Exception e) {
					// ignore
				}
			}
		});

		interestsViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {

				// The position is read at tap time rather than taken from the bind, because
				// earlier taps remove entries and shift indexes; NO_POSITION means the holder's
				// item was removed or a refresh is pending.
				final int tappedPosition = interestsViewHolder.getAdapterPosition();
				if (tappedPosition == RecyclerView.NO_POSITION) {
					return;
				}
				// The entry object is captured now, so the delayed step acts on the tapped entry
				// even if indexes shift during the 200 ms.
				final SortableEntry tapped = interests.get(tappedPosition);
				interestsViewHolder.checkImage.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					public final void run() {
						// Covers two taps on the same entry within the delay: the first run has
						// already removed it, so the second only clears the check mark.
						if (!interests.contains(tapped)) {
							interestsViewHolder.checkImage.setVisibility(View.GONE);
							return;
						}
						// Order inside the delayed step: mark the entry selected, move it from
						// unselected to selected genres, persist it, drop it from the explore list
						// (the list interests reads), flag preferences dirty, then hide the check
						// and refresh.
						tapped.selected = true;
						// Requires the explore fragment to sit inside an InterestsTabFragment; any
						// other parent makes this cast throw inside the handler callback.
						UserPreferences preferences = UserPrefs.getInstance(ActivityUtils.getApplication((InterestsTabFragment) fragment.getParentFragment())).getUserPreferences();
						preferences.selectedGenres.add(tapped);
						preferences.unselectedGenres.remove(tapped);
						ChillXDatabase.getInstance(preferences.app).saveInterest(tapped);
						fragment.exploreItems.remove(tapped);
						preferences.dirty = true;
						interestsViewHolder.checkImage.setVisibility(View.GONE);
						notifyDataSetChanged();
						try {
							// Uses the window token of the tapped avatar view captured by the
							// click listener.
							InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

						} catch (Exception e) {

						}
					}
				}, 200);
			}
		});

	}

	public static final class InterestViewHolder extends RecyclerView.ViewHolder {
		private CircleImageView avatar;
		private TextView title;
		LinearLayout container;
		ImageView checkImage;

		public InterestViewHolder(View itemView) {
			super(itemView);
			avatar = (CircleImageView) itemView.findViewById(R.id.circleView);
			checkImage = (ImageView) itemView.findViewById(R.id.circleViewSelectedCheckImage);
			title = (TextView) itemView.findViewById(R.id.txtIntereststabItemtitle);
			container = (LinearLayout) itemView.findViewById(R.id.linearMain);
		}
	}

}
