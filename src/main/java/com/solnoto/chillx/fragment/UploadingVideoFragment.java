/*
 * Shows the progress of one video upload run by VideoUploadIntentService, and lets the user
 * cancel, retry or go on to channel details. onCreate reads the VideoItem from the arguments and
 * registers a local broadcast receiver for upload progress. onCreateView fills in the thumbnail,
 * title and channel info, and starts the upload only on first creation. The receiver keeps only
 * broadcasts for this video's localId and updates the progress bar, status text and uploadFailed.
 * Pressing submit after a failure, when the video has a downloaded copy, asks through
 * AlertDialogFragment whether to delete it; the dismiss callbacks act on the dialog tag.
 */
package com.solnoto.chillx.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.TextLabel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.VideoUploadIntentService;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.ViewUtils;

public class UploadingVideoFragment extends BaseFragment implements View.OnClickListener,
		AlertDialogFragment.DialogListener {

	private static final String TAG = UploadingVideoFragment.class.getSimpleName();

	/**
	 * The video being uploaded. It is read from the arguments and passed on to channel details.
	 */
	public VideoItem uploadVideo;
	/**
	 * Set by the receiver: true after a "Failed" broadcast and false after "Successful". The
	 * submit handler reads it to decide whether to ask about deleting the file.
	 */
	public boolean uploadFailed;

	private TextView statusLabel;
	private TextView titleView;
	private ImageView thumbnailView;
	private TextView gotoLabel;
	private TextView channelLabel;
	private TextView channelTitleLabel;
	private TextView topicTitleLabel;
	private TextView topicSubscriberCountLabel;
	private TextView channelSubscriberCountLabel;
	private TextView uploadProgressLabel;
	private ProgressBar uploadProgressBar;
	private Button cancelButton;
	private Button retryButton;
	private TextView submitLabel;
	private TextView durationLabel;
	private View rootView;

	private ImageView channelImageView;
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter intentFilter;
	private RelativeLayout titleContainer;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// The arguments must hold the VideoItem under "uploadVideo". The receiver registered below
		// is unregistered in onDestroy().
		uploadVideo = (VideoItem)args.getSerializable("uploadVideo");

		localBroadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
		// Both the progress action and the completion action are handled by the same receiver.
		intentFilter = new IntentFilter();
		intentFilter.addAction("videoUploadProgress");
		intentFilter.addAction("videoUploaded");
		localBroadcastManager.registerReceiver(progressReceiver, intentFilter);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_uploading_video, container, false);

		this.thumbnailView = (ImageView)rootView.findViewById(R.id.imgPhoto);
		this.titleView = (TextView)rootView.findViewById(R.id.lblTitle);
		this.statusLabel = (TextView)rootView.findViewById(R.id.lblUploading);
		this.gotoLabel = (TextView)rootView.findViewById(R.id.lblGoto);
		this.channelLabel = (TextView)rootView.findViewById(R.id.lblChannel);
		this.channelTitleLabel = (TextView)rootView.findViewById(R.id.lblChannelTitle);
		this.topicTitleLabel = (TextView)rootView.findViewById(R.id.lblTopicTitle);

		this.topicSubscriberCountLabel = (TextView)rootView.findViewById(R.id.lblTopicSbCount);
		this.uploadProgressLabel = (TextView)rootView.findViewById(R.id.lblUploadProgress);
		this.durationLabel = (TextView)rootView.findViewById(R.id.lblDuration);

		// The submit label lives in the host activity's layout, not in rootView, and is relabeled
		// with the "next" button string.
		View v = ActivityUtils.findActivity(this).findViewById(R.id.lblSubmit);
		this.submitLabel = (TextView)v;
		this.submitLabel.setText(ActivityUtils.getString(this, R.string.language_screen_next_button_string));

		this.channelSubscriberCountLabel = (TextView)rootView.findViewById(R.id.txtChannelSbCount);
		this.uploadProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBarUpload);
		this.cancelButton = (Button)rootView.findViewById(R.id.btnCancel);
		this.retryButton = (Button)rootView.findViewById(R.id.btnRetry);
		this.channelImageView=(ImageView)rootView.findViewById(R.id.imgvwChannelImage);

		titleContainer = (RelativeLayout)rootView.findViewById(R.id.rlTitleContainers);
		titleContainer.setOnClickListener(this);

		// The service queue is matched by localId. If the video is already queued, for example
		// when the view is created again, the cancel button is shown at once.
		boolean found = false;
		for (VideoItem videoItem : VideoUploadIntentService.getQueuedVideos()) {
			if(videoItem.localId.equals(uploadVideo.localId)) {
				found = true;
				break;
			}
		}

		if(found) {
			cancelButton.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		submitLabel.setOnClickListener(this);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		ViewUtils.loadThumbnail(uploadVideo, thumbnailView,ActivityUtils.getApplicationContext(this));

		durationLabel.setText(CommonUtils.formatDuration(uploadVideo.duration));
		titleView.setText(uploadVideo.getDescription());

		Channel channel = uploadVideo.media;
		channelTitleLabel.setText(channel.title);
		// Joins the count, a space and the localized word; for example, 1200 subscribers gives
		// "1200 " followed by the subscribers string.
		channelSubscriberCountLabel.setText(String.format("%s%s%s",
				String.valueOf(channel.subscribers),
				" ",getResources().getString(R.string.subscribers)));

		com.squareup.picasso.Picasso.with(ActivityUtils.getApplicationContext(this)).load(channel.image)
				.placeholder(R.drawable.default_scaled)
				.error(R.drawable.default_scaled)
				.into(channelImageView,null);

		// Only on first creation. A fragment restored from saved state does not enqueue the same
		// video again.
		if(savedInstanceState == null) {
			startUploadIfAllowed();
		}


		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.rlTitleContainers:
				openChannelDetails();
				break;
			// Swaps the retry button for cancel and goes through the permission check and enqueue
			// again.
			case R.id.btnRetry:
				retryButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				startUploadIfAllowed();
				break;
			// Asks the service to cancel this video's upload, then closes the whole screen.
			case R.id.btnCancel:
				VideoUploadIntentService.cancelUpload(uploadVideo,ActivityUtils.getApplicationContext(this));
				ActivityUtils.findActivity(this).finish();
				break;
			case R.id.lblSubmit:
				// The delete prompt appears only for a failed upload whose video exists as a
				// downloaded file. Otherwise submit goes straight to channel details.
				if(uploadFailed && uploadVideo.isDownloaded(ActivityUtils.getApplicationContext(this))) {
					showDeleteConfirmation("deleteVideoConfirmationNextPressDialog");
				} else {
					openChannelDetails();
				}
				break;
		}
	}

	public final void openChannelDetails() {
		Bundle args = getArguments();
		// When the upload began from channel details, that screen is reused. CLEAR_TOP with
		// SINGLE_TOP drops the screens above it, and the video is passed.
		boolean isUploadFromChannelDetails = args.getBoolean("isUploadFromChannelDetails");
		// This path does not pass "channelObj"; only the video is added to the reused screen's
		// intent.
		if(isUploadFromChannelDetails) {
			Intent intent = new Intent(ActivityUtils.findActivity(this), ChannelDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("uploadVideo", uploadVideo);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			ActivityUtils.findActivity(this).finish();

		} else {

			// A local "videoUploadScreensFinish" broadcast is sent before a new channel details
			// screen opens for the video's channel. This screen then finishes.
			Intent intent = new Intent("videoUploadScreensFinish");
			localBroadcastManager.sendBroadcast(intent);

			Intent intentChannelDetails = new Intent(ActivityUtils.findActivity(this), ChannelDetailsActivity.class);
			Bundle bundle = new Bundle();
			Channel channelObj = uploadVideo.media;
			bundle.putSerializable("channelObj",channelObj);
			bundle.putSerializable("uploadVideo", uploadVideo);
			intentChannelDetails.putExtras(bundle);
			startActivity(intentChannelDetails);
			ActivityUtils.findActivity(this).finish();
		}
	}

	private void startUploadIfAllowed() {

		// Only non-local videos check storage permission here. Local ones go straight to
		// startUploadService, which checks the same permission again before enqueuing.
		if(!uploadVideo.isLocal) {
			int storagePermission = ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this),
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (storagePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(ActivityUtils.findActivity(this), new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE},
						105);
			} else {
				startUploadService();
			}
		}else {
			startUploadService();
		}
	}
	/**
	 * Enqueues the upload only while READ_EXTERNAL_STORAGE is held. Otherwise it requests the
	 * permission with code 105, which onRequestPermissionsResult handles.
	 */
	private void  startUploadService(){

		boolean permissions_read =false;
		int storagePermission = ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions_read =  (storagePermission == PackageManager.PERMISSION_GRANTED);

		if(permissions_read==true) {

			ViewUtils.loadThumbnail(uploadVideo, thumbnailView,ActivityUtils.getApplicationContext(this));

			// Once the video is handed to the service, the cancel button is shown so the queued
			// upload can be stopped.
			VideoUploadIntentService.enqueueVideo(ActivityUtils.getApplicationContext(this), uploadVideo, true);
			cancelButton.setVisibility(View.VISIBLE);
		}else {
			ActivityCompat.requestPermissions(ActivityUtils.findActivity(this), new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE},
					105);

		}
	}

	/**
	 * The argument is used as the dialog tag; the dismiss callbacks tell the back-press and
	 * next-press prompts apart by it.
	 */
	public final void showDeleteConfirmation(String deleteVideoConfirmationDialog) {

		Resources res = ActivityUtils.findActivity(this).getResources();
		AlertDialogFragment alertFragment =
				AlertDialogFragment.newInstance(
						this,
						res.getString(R.string.uploading_failed_delete_file_title),
						res.getString(R.string.uploading_failed_delete_file_message),
						res.getString(R.string.no),
						res.getString(R.string.yes),
						false);
		alertFragment.show(getFragmentManager(), deleteVideoConfirmationDialog);
	}

	private void dismissDialog(String tag) {
		android.support.v4.app.DialogFragment alertDialogFragment = (android.support.v4.app.DialogFragment) getFragmentManager()
				.findFragmentByTag(tag);
		if (alertDialogFragment != null) {
			alertDialogFragment.dismiss();
		}
	}

	@Override
	public final void onPositiveClick(String tag, int pos) {
	}

	@Override
	public final void onPositiveDismiss(String tag) {
		// A positive dismiss only closes the prompt; the file and the upload entry are kept.
		if ("deleteVideoConfirmationBackPressDialog".equals(tag)) {
			dismissDialog(tag);
		} else if ("deleteVideoConfirmationNextPressDialog".equals(tag)) {
			dismissDialog(tag);
		}
	}

	@Override
	public final void onNegativeClick(String tag, int pos) {
	}

	@Override
	public final void onNegativeDismiss(String tag) {
		// A negative dismiss discards the upload through the service. The back-press prompt then
		// closes the screen, and the next-press prompt goes on to channel details.
		if ("deleteVideoConfirmationBackPressDialog".equals(tag)) {
			// Delete video
			VideoUploadIntentService.discardUpload(uploadVideo,ActivityUtils.getApplicationContext(this));
			dismissDialog(tag);
			ActivityUtils.findActivity(this).finish();
		} else if("deleteVideoConfirmationNextPressDialog".equals(tag)) {
			// Same discard as above, but the flow continues to channel details instead of closing.
			VideoUploadIntentService.discardUpload(uploadVideo,ActivityUtils.getApplicationContext(this));
			dismissDialog(tag);
			openChannelDetails();
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void onDestroy() {

		// Unregistered before super, matching the registration in onCreate().
		localBroadcastManager.unregisterReceiver(progressReceiver);
		super.onDestroy();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 105: {
				// Code 105 matches the storage requests made in this class. A grant enqueues the
				// upload; a denial or an empty result only shows a toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startUploadService();
				} else {
					Toast.makeText(ActivityUtils.getApplicationContext(this), ActivityUtils.getString(this, R.string.uploading_video_grant_permission), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	}

	/**
	 * Expects "videoId" and a TextLabel under "uploadStatus" in the extras. The TextLabel's value
	 * is the state, and its label is an error code.
	 */
	BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String videoId = bundle.getString("videoId");
			// Broadcasts for other videos are ignored, so several upload screens can share the
			// same actions.
			if (videoId.equals(uploadVideo.localId)) {

				TextLabel uploadStatus = (TextLabel) bundle.getSerializable("uploadStatus");
				String action = uploadStatus.value;
				String errorCode = uploadStatus.label;
				switch (action) {
					// Success forces the bar to 100, stores the server's content id on the video,
					// clears uploadFailed and hides cancel.
					case "Successful":

						/*
						Set 100% progress
						 */
						uploadProgressBar.setProgress(100);
						uploadProgressLabel.setText(100 + " %");

						int contentID = bundle.getInt("contentID");
						uploadVideo.setFileId(contentID);
						uploadFailed = false;
					
						statusLabel.setText(ActivityUtils.getString(UploadingVideoFragment.this, R.string.success));
						cancelButton.setVisibility(View.GONE);
						break;
					case "Failed":
						uploadFailed = true;

						statusLabel.setText(ActivityUtils.getString(UploadingVideoFragment.this, R.string.failed));

						cancelButton.setVisibility(View.GONE);
						retryButton.setVisibility(View.VISIBLE);
						
						// For a network failure the host activity, cast to HostActivity, also
						// shows its no-internet snackbar on this view.
						if("Network_error".equals(errorCode)) {
							((HostActivity)ActivityUtils.findActivity(UploadingVideoFragment.this)).showNoInternetSnackbar(rootView);
						}
						break;
					case "Uploading":
						// The percentage drives both the bar and the label; for example, 45 sets
						// the bar to 45 and shows "45 %".
						int progress = bundle.getInt("videoUploadProgress");
						uploadProgressBar.setProgress(progress);
						uploadProgressLabel.setText(progress + " %");
						statusLabel.setText(UploadingVideoFragment.this.getString(R.string.uploading));
						break;
				}

			}
		}
	};

}
