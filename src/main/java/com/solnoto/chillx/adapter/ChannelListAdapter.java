/*
 * Lists channels followed by one trailing loading row, and lets the user open a channel or toggle
 * their subscription to it. Data comes from a ChannelListState shared with ChannelsListFragment:
 * its channels fill rows 0 to size-1 and its loading flag decides whether the last row's spinner
 * shows, while setState swaps in a new state object. Tapping subscribe checks the stored login,
 * flips the channel's subscribed flag, records its id in subscribedIds and runs a ToggleTask;
 * while the id stays in subscribedIds the row shows a progress bar instead of the button. Tapping
 * elsewhere on a row opens ChannelDetailsActivity with the channel in the intent.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.fragment.ChannelDetailsFragment;
import com.solnoto.chillx.fragment.ChannelsListFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ToggleTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseRewardsAdapter<RecyclerView.ViewHolder> {

	private static final String TAG7 = ChannelListAdapter.class
			.getSimpleName();

	private ChannelsListFragment fragment;

	/**
	 * Channel list and loading flag kept together so the fragment can replace both at once through
	 * setState.
	 */
	public static final	class ChannelListState {
		public List<Channel> channels = new ArrayList<Channel>();
		public boolean loading;
	}

	/**
	 * Ids of channels whose subscription is being toggled, their subscribe
	 * button is replaced by a progress bar.
	 */
	public List<Integer> subscribedIds = new ArrayList<Integer>();

	/**
	 * Read on every bind and count; setState replaces it only with a non-null value.
	 */
	private ChannelListState state;

	private Resources resources;

	public ChannelListAdapter(ChannelsListFragment fragment, ChannelListState state) {

		this.fragment = fragment;
		this.state = state;
		// Fetched once from the fragment and reused for all string lookups while binding.
		this.resources = ActivityUtils.getResources(fragment);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;
		// create a new view

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// Type 1 is the trailing progress row and type 0 a channel row, as getItemViewType
		// decides; any other type leaves vh null.
		switch (viewType) {
		// normal progress item
		case 1:
			ViewGroup v1 = (ViewGroup) inflater.inflate(R.layout.progress_item,
					parent, false);
			vh = new ProgressViewHolder(v1);
			break;
		// list item
		case 0:
			ViewGroup v = (ViewGroup) inflater.inflate(
					R.layout.channel_item_layout, parent, false);
			vh = new ChannelViewHolder(v);
			break;
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
		case 1:
			ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
			// The spinner follows state.loading only when this row is bound, so a change of the
			// flag shows once the last row is rebound.
			if (state.loading) {
				progressHolder.progressBar.setVisibility(View.VISIBLE);
			} else {
				progressHolder.progressBar.setVisibility(View.GONE);
			}
			break;
		case 0: {
			final ChannelViewHolder h = (ChannelViewHolder) holder;

			// channels owned by user would not have any subscribe button,
			// those subscribed would show cancel subscription button and rest
			// should show subscribe button

			final Channel channel = state.channels.get(position);
			h.nameText.setText(channel.title);
			h.subscribersText.setText(channel.subscribers + " "
					+ resources.getString(R.string.subscribers));
			h.videosText.setText(channel.videoCount + " "
					+ resources.getString(R.string.videos_screen_pluaraltitle));

			// With videoThumbImages null, none of the four image views is touched.
			if (channel.videoThumbImages != null) {
				// Slots 0 to 3 each take the thumbnail at that index, or black when the channel
				// has fewer thumbnails.
				loadChannelImage(channel, 0, h.channelImage1);
				loadChannelImage(channel, 1, h.channelImage2);
				loadChannelImage(channel, 2, h.channelImage3);
				loadChannelImage(channel, 3, h.channelImage4);
			}

			// don't show subscribe option to users own channels
			if (!channel.owner) {
				// Ids are added when a toggle starts; this row keeps showing progress for as long
				// as its id stays in the list and the row is rebound.
				if (subscribedIds.contains(channel.id)) {
					// if user has just subscribed/unsubscribed then show
					// progress
					h.subscribeButton.setVisibility(View.GONE);
					h.subscribeProgress.setVisibility(View.VISIBLE);
				} else {
					h.subscribeButton.setVisibility(View.VISIBLE);
					h.subscribeProgress.setVisibility(View.GONE);
					// channels the user is subscribed to only have the cancel
					// subscription option
					if (!channel.subscribed) {
						h.subscribeButton.setText(resources
								.getString(R.string.subscribe));
						h.subscribeButton.setCompoundDrawablesWithIntrinsicBounds(
								ContextCompat.getDrawable(ActivityUtils.findActivity(fragment),
										R.drawable.rewards_play_icon), null,
								null, null);
						h.subscribeButton.setBackground(ContextCompat.getDrawable(
								ActivityUtils.findActivity(fragment), R.drawable.shape_for_channel_details_subscribe_button));
					} else {
						h.subscribeButton
								.setText(resources
										.getString(R.string.subscription_button_cancel_subscribe));
						h.subscribeButton
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, null, null);
						h.subscribeButton.setBackground(ContextCompat.getDrawable(
								ActivityUtils.findActivity(fragment), R.drawable.shape_for_channel_details_unsubscribe_button));
					}

					// add listener for subscribe button
					h.subscribeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							// hide button and show progress
							h.subscribeButton.setVisibility(View.GONE);
							h.subscribeProgress.setVisibility(View.VISIBLE);

							// only logged in users can subscribe, others are
							// sent to the login screen
							UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(fragment));
							String userId = prefs.hasUserId() ? String.valueOf(prefs.getUserId()) : null;
							String userName = prefs.getUsername();
							boolean loggedIn;
							// A user counts as logged in when an id exists and is not the text
							// "null", and the username is null or non-empty and not "HappyUser";
							// for example id 42 with username "" fails and goes to the login
							// screen.
							if (userId != null && !userId.equals("null")
									&& (userName == null || !userName.isEmpty() && !userName.contentEquals("HappyUser"))) {
								loggedIn = true;
							} else {
								Intent intent = new Intent(ActivityUtils.getApplication(fragment),
										LoginActivity.class);
								// The button was already swapped for progress above; since no id
								// is recorded on this path, the next bind of this row shows the
								// button again.
								intent.putExtra("detailsLoginMobileNo", "noMobileNo");
								intent.putExtra("caller", ChannelDetailsFragment.class.getSimpleName());
								fragment.startActivity(intent);
								loggedIn = false;
							}
							if (loggedIn) {
								// The flag is flipped before the task runs, so once the id leaves
								// subscribedIds a rebind shows the opposite button.
								channel.subscribed = !channel.subscribed;
								ToggleTask task = new ToggleTask(ActivityUtils.getApplication(fragment),
										fragment, channel);
								// Recording the id keeps later binds of this row on the progress
								// bar while the ToggleTask runs.
								fragment.adapter.subscribedIds.add(Integer.valueOf(channel.id));
								AsyncTaskRunner.executeTask(task, new String[0]);
							}
						}
					});
				}
			} else {
				// The user's own channels get no subscribe option at all.
				h.subscribeButton.setVisibility(View.GONE);
			}

			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// The whole channel object is serialized under "channelObj" for the details
					// screen.
					Intent intent = new Intent(ActivityUtils.findActivity(fragment),
							ChannelDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("channelObj", channel);
					intent.putExtras(bundle);
					fragment.startActivity(intent);
				}
			});
		}
		}
	}

	/**
	 * The progress row is always counted: 5 channels give 6 items, and an empty list gives 1 item
	 * showing only the progress row.
	 */
	@Override
	public int getItemCount() {
		// extra item for progress
		return state.channels.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {

		// if it is the last position in list it is the progress item
		if (position == state.channels.size()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Loads thumbnail idx when the channel has more than idx of them, with default_scaled as
	 * placeholder and error image; an empty URL leaves the view as it was. For example, with 2
	 * thumbnails slots 0 and 1 load and slots 2 and 3 turn black.
	 */
	private void loadChannelImage(Channel channel, int idx, ImageView imgView) {
		if (channel.videoThumbImages.size() > idx) {
			String url = channel.videoThumbImages.get(idx);
			if (!url.isEmpty()) {
				Picasso.with(ActivityUtils.getApplication(fragment)).load(url)
						.placeholder(R.drawable.default_scaled).error(R.drawable.default_scaled)
						.into(imgView, null);
			}
		} else {
			imgView.setImageResource(R.color.black);
		}
	}

	/**
	 * A null state is ignored so the adapter keeps its current data.
	 */
	public final void setState(ChannelListState state) {
		if (state != null) {
			this.state = state;
		}
	}

	private static final class ProgressViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressBar;

		ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		}
	}

	private static final class ChannelViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		TextView subscribersText;
		TextView videosText;
		TextView subscribeButton;
		ProgressBar subscribeProgress;
		ImageView channelImage1;
		ImageView channelImage2;
		ImageView channelImage3;
		ImageView channelImage4;

		ChannelViewHolder(View v) {
			super(v);
			channelImage1 = (ImageView) v.findViewById(R.id.imgvChannel1);
			channelImage2 = (ImageView) v.findViewById(R.id.imgvChannel2);
			channelImage3 = (ImageView) v.findViewById(R.id.imgvChannel3);
			channelImage4 = (ImageView) v.findViewById(R.id.imgvChannel4);
			nameText = (TextView) v.findViewById(R.id.txtChannelName);
			subscribersText = (TextView) v
					.findViewById(R.id.txtSubscribersCount);
			videosText = (TextView) v.findViewById(R.id.txtVideosCount);
			subscribeButton = (TextView) v.findViewById(R.id.lblSubscribe);
			subscribeProgress = (ProgressBar) v.findViewById(R.id.pbSubscribe);
		}
	}
}
