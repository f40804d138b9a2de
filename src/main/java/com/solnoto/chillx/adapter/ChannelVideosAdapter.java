/*
 * Shows a channel's videos as cards: a video with file id 0 is drawn as an upload in progress and
 * the rest as published videos. The constructor builds uploadStates keyed by each video's localId
 * with its list index. updateUploadProgress writes progress, status, a file id and a time into
 * that record, then rebinds the row at the stored index. For published videos, binding makes this
 * adapter the click listener of the card, the options icon and the comments count, and onClick
 * uses each view's position tag to open details, show an owner or default popup menu, or open
 * comments. replaceVideo swaps one list entry in place.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnoto.chillx.activity.AddVideoDetailActivity;
import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.fragment.AddVideoDetailsFragment;
import com.solnoto.chillx.fragment.ChannelDetailsFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.TextLabel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.AddToWatchlistTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ChannelVideosAdapter extends BaseRewardsAdapter implements
		View.OnClickListener {

	private static final String TAG6 = ChannelVideosAdapter.class
			.getSimpleName();

	/**
	 * The list the fragment passed in, read by position on every bind and click.
	 */
	public List<VideoItem> videos;
	private ChannelDetailsFragment fragment;
	private Channel channel;
	/**
	 * Upload records keyed by localId; within this adapter only the constructor fills it, and
	 * since HashMap keeps one entry per key, videos sharing a localId keep the record of the last
	 * one.
	 */
	public HashMap<String, UploadState> uploadStates;

	final class VideoViewHolder extends RecyclerView.ViewHolder {
		private CardView card;
		private TextView titleText;
		private TextView viewsText;
		private TextView timeText;
		private TextView privacyText;
		private TextView durationText;
		private TextView percentText;
		private TextView statusText;
		private ImageView optionsButton;
		private ProgressBar progressBar;
		private TextView commentsText;
		private final ImageView photo;

		VideoViewHolder(View itemView) {
			super(itemView);
			card = (CardView) itemView.findViewById(R.id.cardMain);
			titleText = (TextView) itemView.findViewById(R.id.lblTitle);
			viewsText = (TextView) itemView.findViewById(R.id.lblViewsCount);
			commentsText = (TextView) itemView
					.findViewById(R.id.lblCommentsCount);
			timeText = (TextView) itemView.findViewById(R.id.lblTime);
			privacyText = (TextView) itemView.findViewById(R.id.lblPrivacy);
			durationText = (TextView) itemView.findViewById(R.id.lblDuration);

			percentText = (TextView) itemView.findViewById(R.id.lblPercent);
			statusText = (TextView) itemView.findViewById(R.id.lblStatus);
			optionsButton = (ImageView) itemView.findViewById(R.id.imgOptions);
			progressBar = (ProgressBar) itemView
					.findViewById(R.id.progressBarUpload);
			photo = (ImageView) itemView.findViewById(R.id.imgPhoto);
		}
	}

	public ChannelVideosAdapter(ChannelDetailsFragment fragment,
			List<VideoItem> videos, Channel channel) {

		this.fragment = fragment;
		this.videos = videos;
		this.channel = channel;

		// we track the upload progress of each video
		this.uploadStates = new HashMap<String, UploadState>();

		for (int i = 0; i < videos.size(); i++) {
			final VideoItem video = videos.get(i);
			// The list index is stored so updateUploadProgress can rebind the right row; the third
			// video, for example, gets position 2.
			uploadStates.put(video.localId, new UploadState(i, video));
		}

	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
		VideoViewHolder holder = (VideoViewHolder) vh;

		final VideoItem video = videos.get(position);

		holder.titleText.setText(video.getDescription());
		holder.viewsText.setText("" + video.views);
		holder.commentsText.setText("" + video.ageRating);
		// video.size is passed as the time value; updateUploadProgress sets it to
		// System.currentTimeMillis() when an upload reports progress.
		holder.timeText.setText(CommonUtils.formatTimeAgoMillis(ActivityUtils.getApplication(fragment),
				video.size, ActivityUtils.getResources(fragment)));
		holder.privacyText.setText("" + video.quality.name());

		holder.durationText.setText(CommonUtils
				.formatDurationHms(video.duration));

		// Each bind refreshes the position tags, which are all that the shared onClick uses to
		// find the video.
		holder.optionsButton.setTag(position);
		holder.card.setTag(position);
		holder.commentsText.setTag(position);

		// Once updateUploadProgress sets a non-zero file id, the rebind takes the published branch
		// instead.
		if (video.getFileId() == 0) {
			final UploadState uploadState = uploadStates.get(video.localId);

			// in case of added by url we load the thumbnail from the url
			if (video.getDescription2().startsWith("http")) {
				Picasso.with(ActivityUtils.getApplication(fragment))
						.load(video.getDescription2()).into(holder.photo, null);
			} else {
				// we display a thumbnail of the video file on the phone
				holder.photo
						.setImageBitmap(uploadState.thumbnail == null ? uploadState.thumbnail = ThumbnailUtils
								.createVideoThumbnail(uploadState.video
										.getLabel(), 1) : uploadState.thumbnail);
			}

			holder.viewsText.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			holder.privacyText.setVisibility(View.GONE);
			holder.commentsText.setVisibility(View.GONE);

			// we display a status message and progress bar
			holder.statusText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.percentText.setVisibility(View.VISIBLE);

			// A record at progress 40, for example, shows its status text, a bar at 40 and "40%".
			holder.statusText.setText(uploadState.status.value);
			holder.progressBar.setProgress(uploadState.progress);
			holder.percentText.setText(uploadState.progress + "%");

			// Listeners are cleared because a recycled holder may still carry them from a
			// published video, and an upload in progress must not open details, menus or comments.
			holder.commentsText.setOnClickListener(null);
			holder.card.setOnClickListener(null);
			holder.optionsButton.setOnClickListener(null);

		} else {
			// load the thumbnail if any
			if (!video.getDescription2().isEmpty()) {
				Picasso.with(ActivityUtils.getApplication(fragment))
						.load(video.getDescription2()).placeholder(R.color.color_gray_dark).error(R.color.color_gray_dark)
						.into(holder.photo, null);
			} else {
				holder.photo.setImageResource(R.color.color_gray_dark);
			}

			holder.commentsText.setOnClickListener(this);
			holder.card.setOnClickListener(this);
			holder.optionsButton.setOnClickListener(this);

			holder.statusText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.percentText.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.privacyText.setVisibility(View.VISIBLE);
			holder.viewsText.setVisibility(View.VISIBLE);
			holder.commentsText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.channel_videos_item_row, null);

		return new VideoViewHolder(view);
	}

	@Override
	public void onClick(View v) {

		// Only the three views tagged in onBindViewHolder get this listener, so the tag is always
		// the position they were last bound at.
		final int position = (Integer) v.getTag();

		switch (v.getId()) {
		case R.id.cardMain:
			VideoItem video = videos.get(position);

			// pass video object to activity
			Bundle videoBundle = new Bundle();
			videoBundle.putSerializable("record", video);

			// open details screen
			Intent intent = new Intent(ActivityUtils.findActivity(fragment), DetailsActivity.class);
			intent.putExtras(videoBundle);
			fragment.startActivity(intent);
			
			// The custom transition is applied right after the details screen is started.
			ActivityUtils.findActivity(fragment).overridePendingTransition(R.anim.left_right_in,
					R.anim.right_left_in);

			break;

		case R.id.imgOptions:

			// if user owns this channel, show options to edit/delete/privacy
			if (channel.owner) {
				// show a popup menu so the user can edit the video's
				// information
				PopupMenu popup = new PopupMenu(ActivityUtils.findActivity(fragment), v);
				popup.getMenuInflater().inflate(R.menu.channel_details_popup_private,
						popup.getMenu());

				if (videos.get(position).quality.name().equals(
						Channel.Privacy.ForMe.name())) {
					popup.getMenu().findItem(R.id.publish).setVisible(true);
					popup.getMenu().findItem(R.id.unPublish).setVisible(false);
				} else {
					popup.getMenu().findItem(R.id.publish).setVisible(false);
					popup.getMenu().findItem(R.id.unPublish).setVisible(true);
				}

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public final boolean onMenuItemClick(MenuItem item) {
						// position is the one captured when the options icon was tapped.
						VideoItem video = videos.get(position);
						switch (item.getItemId()) {
						case R.id.delete:
							// Delete shows the fragment's progress dialog, then runs
							// AddToWatchlistTask with the video and its position.
							fragment.m_progressDialog.show();
							AsyncTaskRunner.executeTask(new AddToWatchlistTask(
									ActivityUtils.getApplication(fragment),
									fragment, videos.get(position), position),
									new Void[0]);
							break;
						case R.id.edit:
							Intent editVideoIntent = AddVideoDetailActivity
									.newIntent(
											ActivityUtils.findActivity(fragment),
											video,
											channel,
											AddVideoDetailsFragment.UploadMode.Edit, position);
										
							// The edit screen is started for a result with request code 1 and gets
							// the video, channel, Edit mode and position.
							fragment.startActivityForResult(
									editVideoIntent, 1);

							break;
						case R.id.publish:
							// Privacy is changed on the list's own item before the fragment is
							// told, so a rebind already shows the new value.
							video.quality = Channel.Privacy.Public;
							fragment.toggleVideoPrivacy(video, position);
							break;
						case R.id.unPublish:
							video.quality = Channel.Privacy.ForMe;
							fragment.toggleVideoPrivacy(video, position);
							break;
						}

						return true;
					}
				});
				popup.show();
			}

			// otherwise show the default popup menu
			else {
				// Non-owners get the shared popup menu built from the video's file id.
				ViewUtils.showPopupMenu(videos.get(position).getFileId(), v, fragment);
			}

			break;

		case R.id.lblCommentsCount:

			// open activity to read and post comments
			Intent ic = new Intent(ActivityUtils.findActivity(fragment), CommentsActivity.class);
			Bundle cb = new Bundle();
			cb.putSerializable("record", videos.get(position));
			ic.putExtras(cb);
			ActivityUtils.findActivity(fragment).startActivity(ic);

			break;
		default:
			break;
		}
	}

	/**
	 * position must be a valid index; removing then adding at the same index keeps the size and
	 * the other rows' positions, and only that row is rebound. uploadStates is not touched, so any
	 * record keeps its own video reference.
	 */
	public final void replaceVideo(VideoItem video, int position) {
		// when video updated, update the model and adapter

		videos.remove(position);
		videos.add(position, video);
		notifyItemChanged(position);
	}

	/**
	 * Progress record of one upload: it starts with status "Uploading" and progress 0, and gets
	 * its thumbnail on first bind.
	 */
	public final class UploadState {

		int position;
		VideoItem video;

		TextLabel status;

		int progress;
		Bitmap thumbnail;

		public UploadState(int position, VideoItem video) {
			this.position = position;
			this.video = video;
			status = new TextLabel("Uploading");
		}
	}

	public final void updateUploadProgress(String localId, int id,
			int progress, TextLabel status) {
		// update the on screen and model progress of the upload
		UploadState uploadState = uploadStates.get(localId);
		// A localId with no record is ignored.
		if (uploadState != null) {
			// video object updated with remote id and time
			uploadState.progress = progress;
			uploadState.status = status;
			// Setting the file id here is what moves the row from the upload branch to the
			// published branch on the rebind below.
			uploadState.video.setFileId(id);
			uploadState.video.size = System.currentTimeMillis();
			notifyItemChanged(uploadState.position);
		}
	}
}
