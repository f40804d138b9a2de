/*
 * Screen for picking a video to upload. It has a live camera preview in a top bar, a three-column
 * grid of videos found on the device, and Facebook and WhatsApp buttons in a bottom bar.
 * onCreateView wires these views, starts the preview if camera permission is held, and starts a
 * VideoScanTask if storage permission is held. The scan fills videoList, which the adapter created
 * in onActivityCreated shows. Tapping the preview launches system video capture; onActivityResult
 * turns the captured clip into a VideoItem and opens AddVideoDetailActivity. The camera is opened
 * in surfaceCreated and released in surfaceDestroyed.
 */
package com.solnoto.chillx.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.AddVideoDetailActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.SocialMediaVideoSelectionActivity;
import com.solnoto.chillx.adapter.UploadVideoAdapter2;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.VideoScanTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.QueryUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadVideoFragment extends BaseFragment implements
		SurfaceHolder.Callback, View.OnClickListener, ItemsCallback {

	private static final String TAG = UploadVideoFragment.class.getSimpleName();

	private RecyclerView recyclerView;
	private UploadVideoAdapter2 videoAdapter;
	private TextView noItemText;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private int screenWidth;

	private ImageView whatsAppButton;
	private ImageView facebookButton;

	private SocialMediaType selectedMediaType;

	/**
	 * The chosen value is sent to SocialMediaVideoSelectionActivity as the Serializable extra
	 * "socialMediaVideoType". label holds a display name and is not read in this file.
	 */
	public static enum SocialMediaType {

		facebook("Facebook"), whatsApp("WhatsApp");

		SocialMediaType(String value) {
			label = value;
		}

		String label;
	}

	/**
	 * Shared by reference with UploadVideoAdapter2. Items are only appended, one per scan progress
	 * call, so each insert position is the last index.
	 */
	private List<VideoItem> videoList = new ArrayList<>();

	private VideoScanTask permissionTask;

	/* fragment life cycle methods */

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.fragment_upload_video, container, false);

		// The top bar holding the camera surface and the bottom bar with the share buttons belong
		// to the host activity's layout, not this fragment's. They are therefore looked up through
		// the activity and made visible here.
		View view = ActivityUtils.findActivity(this)
		                         .findViewById(R.id.includeVideoUploadTop);
		view.setVisibility(View.VISIBLE);

		View bottomBar = ActivityUtils.findActivity(this)
		                    .findViewById(R.id.includeVideoBottomBarBase);
		bottomBar.setVisibility(View.VISIBLE);
		facebookButton = (ImageView) bottomBar.findViewById(R.id.imgUploadVideoFacebook);
		facebookButton.setOnClickListener(this);

		whatsAppButton = (ImageView) bottomBar.findViewById(R.id.imgUploadVideoWhatsApp);
		whatsAppButton.setOnClickListener(this);

		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceViewCamera);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);


		surfaceView.setOnClickListener(this);

		/* Setting camera width according to screen width */
		Display display = ActivityUtils.findActivity(this).getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		// Width in pixels; surfaceCreated looks for a camera preview size whose width equals this
		// value.
		screenWidth = outSize.x;

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvVideoUpload);

		RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The grid fills its parent except for a 50 dp bottom margin, converted to pixels with the
		// current resources.
		rvParams.setMargins(0, 0, 0, CommonUtils.dpToPx(ActivityUtils.getResources(this), 50.0F));
		recyclerView.setLayoutParams(rvParams);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				ActivityUtils.findActivity(this), 3);

		recyclerView.setLayoutManager(gridLayoutManager);

		noItemText = (TextView) rootView.findViewById(R.id.tvNoItemFound);
		 /* Check permission for CAMERA */
		int cameraPermission = ContextCompat.checkSelfPermission(
				ActivityUtils.findActivity(this), Manifest.permission.CAMERA);
		// Without camera permission the preview is hidden until the user taps for capture. With
		// it, startCameraPreview returns at once if the holder has no surface yet; surfaceCreated
		// then starts the preview itself.
		if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
			surfaceView.setVisibility(View.GONE);
		} else {
			// startPreview

			startCameraPreview();
		}

		/* Checks permissions for file storage i.e. gallery */
		requestStoragePermission();

		return rootView;
	}

	/**
	 * Public so it can be run again. When the permission is missing, it only requests it with code
	 * 105 and no scan starts in this call.
	 */
	public final void requestStoragePermission() {
		int storagePermission = ContextCompat.checkSelfPermission(
				ActivityUtils.findActivity(this),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (storagePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(ActivityUtils.findActivity(this),
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					105);
		} else {
			// The scan reports each found video through onTaskProgress and ends with onTaskResult.
			// It is kept in a field so onDestroy() can cancel it.
			permissionTask = new VideoScanTask(this, this, false);
			AsyncTaskRunner.executeTask(permissionTask, new Void[0]);
		}

	}

	/* CallBack Methods */

	@Override
	public final void onTaskResult(Object[] params) {

		// Called once the scan ends. Only the empty case changes the view: the grid is hidden and
		// a "no videos" message is shown instead.
		if (videoList.isEmpty()) {
			noItemText.setVisibility(View.VISIBLE);
			noItemText.setText(ActivityUtils.getString(this, R.string.no_videos_found_device_msg));
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onTaskProgress(Object[] params) {

		// params[0] is the VideoItem and params[1] the adapter position to refresh. This relies on
		// videoAdapter having been created in onActivityCreated().
		videoList.add((VideoItem) params[0]);
		videoAdapter.notifyItemInserted(videoList.size() - 1);

	}

	/* click events */

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.imgUploadVideoFacebook:

				// Set before branching so launchMediaSelection, now or after login, has a type to
				// send.
				selectedMediaType = SocialMediaType.facebook;
				UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApplicationContext(this));
				// Facebook selection needs a stored Facebook user id. Without one, LoginActivity
				// opens with this fragment's tag as "caller" and the selection screen is not
				// launched from here.
				if (userPrefs.getFbUserId() == null) {
					Intent loginIntent = new Intent(ActivityUtils.findActivity(this),LoginActivity.class);
					loginIntent.putExtra("caller",TAG);
					startActivity(loginIntent);
				} else {
					launchMediaSelection();
				}
				break;

			case R.id.imgUploadVideoWhatsApp:

				selectedMediaType = SocialMediaType.whatsApp;
				launchMediaSelection();
				break;

			case R.id.surfaceViewCamera:

				// Camera permission is checked at tap time. A missing permission is requested with
				// code 107 rather than starting capture.
				int cameraPermission = ContextCompat.checkSelfPermission(
						ActivityUtils.findActivity(this), Manifest.permission.CAMERA);
				if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(
							ActivityUtils.findActivity(this),
							new String[] { Manifest.permission.CAMERA },
							107);
				} else {
					launchCameraCapture();
				}
				break;
		}
	}

	/* inner methods */

	private void launchMediaSelection() {

		Intent socialMediaIntent = new Intent(ActivityUtils.findActivity(this),SocialMediaVideoSelectionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("socialMediaVideoType", selectedMediaType);
		bundle.putString("caller",TAG);
		// The channel this screen uploads to goes along, as the social video list reads it there.
		if (getArguments() != null)
			bundle.putSerializable("channelObj", getArguments().getSerializable("channelObj"));
		socialMediaIntent.putExtras(bundle);
		startActivity(socialMediaIntent);
	}
	
	/**
	 * Capture starts only if some activity can handle ACTION_VIDEO_CAPTURE; otherwise the tap does
	 * nothing. Request code 1 is the one onActivityResult matches.
	 */
	public final void launchCameraCapture() {
		
		Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (videoCaptureIntent.resolveActivity(ActivityUtils.findActivity(this).getPackageManager()) != null) {
		    startActivityForResult(videoCaptureIntent, 1);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created once and kept with the fragment, along with videoList. If the
		// view is created again, the new RecyclerView gets the same adapter and keeps the items
		// already scanned.
		if (videoAdapter == null) {
			videoAdapter = new UploadVideoAdapter2(this, videoList);
		}

		recyclerView.setAdapter(videoAdapter);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For a successful capture, the clip's file path is resolved and handed to the media
		// scanner, whose completion callback does nothing. The captured URI is then queried for
		// id, title and duration.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Uri videoUri = data.getData();
				String path = QueryUtils.getPathFromUri(ActivityUtils.getApplicationContext(this).getContentResolver(), videoUri);
				MediaScannerConnection.scanFile(ActivityUtils.getApplicationContext(this), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public final void onScanCompleted(String path, Uri uri) {
					}
				});
				String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION };


				Cursor  cursor = ActivityUtils.findActivity(this).getContentResolver().query(videoUri, projection, null, null, null);
				// moveToFirst positions the cursor on the single expected row. The columns are
				// read only when the count shows a row exists.
				cursor.moveToFirst();

				int count = cursor.getCount();

				if (count > 0){

					String videoId;
					VideoItem video;
					// The numeric id becomes the string key for both the VideoItem and the
					// thumbnail lookup. For example, id 42 gives videoId "42", and the thumbnail
					// is then found by VIDEO_ID "42".
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
					videoId = String.valueOf(id);

					video = new VideoItem(videoId, videoName, path, cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)),QueryUtils.getThumbnailPath(ActivityUtils.getApplicationContext(this).getContentResolver(),new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA},videoId));
					launchVideoDetail(video);
				}
				cursor.close();

			}
		}
	}

	@Override
	public final void onResume() {

		super.onResume();
	}

	@Override
	public final void onPause() {

		super.onPause();
	}

	/**
	 * Re-attaches the camera to the current holder and restarts the preview. It runs on every
	 * surfaceChanged and once from onCreateView. It does nothing while the holder has no surface.
	 */
	private void startCameraPreview() {

		if (surfaceHolder.getSurface() == null) {
			return;
		}
		// stop preview before making changes
		try {
			// Any exception from stopping is swallowed, including the case where no preview is
			// running yet.
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try { 
			// Camera.open() with no argument opens the first back-facing camera. The 90 degree
			// rotation shows the landscape sensor image upright on a portrait screen. If open
			// fails, the method returns and camera stays null.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		Camera.Parameters param;
		param = camera.getParameters();
		List<Camera.Size> psize = param.getSupportedPreviewSizes();

		/* Set default to screen width camera preview size */
		boolean defaultFound = false;
		for (Camera.Size size : psize) {

			// Looks for an exact width match with the screen. When several sizes share that width,
			// the last one in the list wins; for example, if 1080x720 and then 1080x1080 are
			// listed, 1080x1080 is set, and its height goes to the surface layout params.
			if (size.width == screenWidth) {

				defaultFound = true;
				param.setPreviewSize(size.width, size.height);

				ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
				lp.height = size.height;
			}
		}

		/* Set Default to according the screen */
		if (!defaultFound && psize.size() > 0) {

			// Fallback when no width matches. It starts from the larger of the first and last list
			// entries, because the list may be ascending or descending.
			int defaultWidth = 0, defaultHeight = 0;

			Camera.Size firstSize = psize.get(0);
			Camera.Size lastSize = psize.get(psize.size() - 1);

			// Set initial default width and height
			if (firstSize.width > lastSize.width) {
				defaultWidth = firstSize.width;
				defaultHeight = firstSize.height;
			} else {
				defaultWidth = lastSize.width;
				defaultHeight = lastSize.height;
			}

			// Finding Best Camera Size
			for (Camera.Size size : psize) {
				// Each accepted size is no bigger than the current best, but still wider than the
				// screen and taller than the surface. Example: screen width 720, surface height
				// 400, sizes 1920x1080, 1280x720, 800x480, 640x480. Starting at 1920x1080, the
				// choice narrows to 1280x720 and then 800x480; 640x480 fails the width test.
				if (size.width > screenWidth && size.width <= defaultWidth
						&& size.height > surfaceView.getHeight()
						&& size.height <= defaultHeight) {

					defaultWidth = size.width;
					defaultHeight = size.height;
				}
			}

			// The surface's layout height is set to the chosen preview height, as in the
			// exact-match branch.
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			lp.height = defaultHeight;

			param.setPreviewSize(defaultWidth, defaultHeight);
		}

		// If the camera rejects the parameters, the error is only logged and the preview still
		// starts with the camera's current settings.
		try {
			camera.setParameters(param);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The new format and size are not used; the preview is simply restarted on the current holder.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1,
			int i2) {

		startCameraPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Stopping and releasing frees the camera for other apps. Setting the field to null marks
		// it as released, so the next surfaceCreated opens a new instance.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Forwards a chosen video to AddVideoDetailActivity together with the "channelObj" argument,
	 * if one was given.
	 */
	public final void launchVideoDetail(VideoItem videoItem) {

		Bundle b = getArguments();

		Channel channelObj = null;
		if (b != null) {
			channelObj = (Channel) b.getSerializable("channelObj");
		}

		AddVideoDetailsFragment.UploadMode mode;
		// The upload mode depends only on whether a channel came in the arguments.
		if (channelObj == null) {
			// Upload Video from Camera or Gallery
			mode = AddVideoDetailsFragment.UploadMode.NewUpload;
		} else {
			// upload video from channel
			mode = AddVideoDetailsFragment.UploadMode.SpecificChannelUpload;
		}

		Intent intent = AddVideoDetailActivity.newIntent(ActivityUtils.findActivity(this), videoItem,
				channelObj, mode, 0);
		ActivityUtils.findActivity(this).startActivity(intent);
	}

	/* Inherited method */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stops the device scan when the fragment goes away, if a scan was started.
		if (permissionTask != null)
			permissionTask.cancel(true);
	}
}
