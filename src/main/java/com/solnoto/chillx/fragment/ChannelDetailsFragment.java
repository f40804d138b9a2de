/*
 * Shows one channel's header and video list, starting from a Channel passed in the arguments under
 * "channelObj". Loading runs in two stages: a RefreshItemTask fetches the channel, and only after
 * its result is accepted does a ListLoadTask fetch the videos. Both report back through
 * onTaskResult, which dispatches on the simple class name in result[1]. A local broadcast
 * receiver, registered in onCreate, keeps the header and list in step with edits, deletions,
 * subscriptions, comment counts and upload progress sent from other screens and the upload
 * service. m_channel and m_videos are shared by all these paths, and the adapter is built over the
 * same m_videos list.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.CreateEditChannelActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.SameUserChannelsActivity;
import com.solnoto.chillx.activity.UploadVideoActivity;
import com.solnoto.chillx.adapter.ChannelVideosAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.TextLabel;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.VideoUploadIntentService;
import com.solnoto.chillx.tasks.AddToWatchlistTask;
import com.solnoto.chillx.tasks.ListLoadTask;
import com.solnoto.chillx.tasks.RefreshItemTask;
import com.solnoto.chillx.tasks.RemoveFromWatchlistTask;
import com.solnoto.chillx.tasks.ToggleTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.view.ButteryProgressBar;
import com.solnoto.chillx.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailsFragment extends BaseFragment implements View.OnClickListener, ItemsCallback
{
	public static final String TAG = ChannelDetailsFragment.class.getSimpleName();
	private Channel					m_channel;

	private Resources				m_resources;
	private RecyclerView			m_videosList;
	private TextView				m_titleLabel, m_videosCountLabel, m_lastUpdatedLabel, m_category1Label, m_category2Label, m_category3Label;
	private TextView				m_ownerLabel, m_channelCountLabel, m_editLabel, m_subscribeLabel, m_subscriberCountLabel;

	private ImageView				m_bannerImage, m_ownerPhoto, m_uploadButton;
	private CircleImageView			m_channelAvatar;
	private ProgressBar				m_subscribeProgress;
	private View					m_divider1, m_divider2;

	private ButteryProgressBar		m_loadingBar;
	/**
	 * Each flag becomes true only when its task returns a true flag in result[2], and is never
	 * reset. Once set, loadChannel and loadVideos do nothing, so a successful stage is not fetched
	 * again.
	 */
	private boolean					m_channelLoaded, m_videosLoaded;
	/**
	 * Both task references are kept so refresh can check whether a fetch is still running before
	 * it starts another.
	 */
	private ListLoadTask			m_videosTask;
	private RefreshItemTask			m_channelTask;
	private LocalBroadcastManager	m_localBroadcastManager;

	public ChannelVideosAdapter		m_adapter;

	/**
	 * The same list instance is handed to the adapter, so adding to it and notifying the adapter
	 * is enough to update the rows. Queued uploads come first and loaded videos are appended after
	 * them.
	 */
	private List<VideoItem>			m_videos;
	public ProgressDialog			m_progressDialog;

	/**
	 * Created with the fragment, so the instance registered in onCreate is the same one
	 * unregistered in onDestroyView.
	 */
	private ChannelReceiver			m_channelReceiver	= new ChannelReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The arguments must carry a Channel under "channelObj". Its id is what every broadcast
		// handler below matches against.
		m_channel = (Channel) getArguments().getSerializable("channelObj");

		m_resources = ActivityUtils.findActivity(this).getResources();

		// set up receiver for channel updates
		m_localBroadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("channelUpdated");
		intentFilter.addAction("channelDeleted");
		intentFilter.addAction("videoUploadProgress");
		intentFilter.addAction("videoUploaded");
		intentFilter.addAction("commentAdded");
		intentFilter.addAction("commentDeleted");
		intentFilter.addAction("channelSubscribed");
		intentFilter.addAction("channelUnsubscribed");
		m_localBroadcastManager.registerReceiver(m_channelReceiver, intentFilter);

		m_videos = new ArrayList<VideoItem>();

		// check for queued videos from upload service
		List<VideoItem> queue = VideoUploadIntentService.getQueuedVideos();

		// Walks the upload queue backwards and keeps entries whose media id equals this channel's
		// id. For example, a queue of [A(5), B(7), C(5)] on channel 5 gives m_videos = [C, A].
		for(int index = queue.size() - 1; index >= 0; index--)
		{
			VideoItem queued = queue.get(index);
			if(queued.media.id == m_channel.id)
				m_videos.add(queued);
		}

		m_adapter = new ChannelVideosAdapter(this, m_videos, m_channel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_channel_details, container, false);

		m_titleLabel = (TextView) rootView.findViewById(R.id.lblTitle);
		m_videosCountLabel = (TextView) rootView.findViewById(R.id.lblVideosCount);
		m_category1Label = (TextView) rootView.findViewById(R.id.lblCategory1);
		m_category2Label = (TextView) rootView.findViewById(R.id.lblCategory2);
		m_category3Label = (TextView) rootView.findViewById(R.id.lblCategory3);
		m_ownerLabel = (TextView) rootView.findViewById(R.id.lblOwner);
		m_channelCountLabel = (TextView) rootView.findViewById(R.id.lblChannelCount);
		m_editLabel = (TextView) rootView.findViewById(R.id.lblEdit);
		m_subscribeLabel = (TextView) rootView.findViewById(R.id.lblSubscribe);
		m_subscriberCountLabel = (TextView) rootView.findViewById(R.id.lblSubscriberCount);
		m_lastUpdatedLabel = (TextView) rootView.findViewById(R.id.lblLastUpdated);

		m_channelAvatar = (CircleImageView) rootView.findViewById(R.id.circleView);
		m_bannerImage = (ImageView) rootView.findViewById(R.id.imgBanner);
		m_ownerPhoto = (ImageView) rootView.findViewById(R.id.imgOwnerPhoto);
		m_uploadButton = (ImageView) rootView.findViewById(R.id.imgUpload);
		m_videosList = (RecyclerView) rootView.findViewById(R.id.rvVideos);
		m_subscribeProgress = (ProgressBar) rootView.findViewById(R.id.pbSubscribe);

		m_divider1 = rootView.findViewById(R.id.viewDivider1);
		m_divider2 = rootView.findViewById(R.id.viewDivider2);

		m_loadingBar = (ButteryProgressBar) rootView.findViewById(R.id.butteryProgressBar);

		// The dialog cannot be cancelled by the user and is dismissed only in the
		// AddToWatchlistTask branch of onTaskResult.
		m_progressDialog = new ProgressDialog(ActivityUtils.findActivity(this));
		m_progressDialog.setCancelable(false);
		m_progressDialog.setTitle(m_resources.getString(R.string.please_wait));

		LinearLayoutManager llm = new LinearLayoutManager(ActivityUtils.findActivity(this));
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		m_videosList.setLayoutManager(llm);

		// turn off change animations of the item animator
		RecyclerView.ItemAnimator itemAnimator = m_videosList.getItemAnimator();
		// With change animations off, the frequent notifyItemChanged calls for comment counts and
		// upload progress redraw a row in place instead of cross-fading it.
		if(itemAnimator instanceof SimpleItemAnimator)
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false); 

		m_editLabel.setOnClickListener(this);
		m_subscribeLabel.setOnClickListener(this);
		m_uploadButton.setOnClickListener(this);
		m_channelCountLabel.setOnClickListener(this);

		// Fills the title, video count, date and images from the argument Channel, so the header
		// has content before the fetch returns.
		bindHeader();

		// Because the task started here is still running when onResume calls refresh, refresh's
		// status check stops a second fetch from starting.
		loadChannel();

		m_videosList.setAdapter(m_adapter);

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refresh();
	}

	/**
	 * Advances at most one stage per call: it retries the channel while that is not loaded, and
	 * only then the videos. A stage is restarted only if it has no task or its last task has
	 * FINISHED.
	 */
	public void refresh()
	{
		if(!m_channelLoaded)
		{
			if(m_channelTask == null || m_channelTask.getStatus() == AsyncTask.Status.FINISHED)
				loadChannel();
		}
		else if(!m_videosLoaded)
		{
			if(m_videosTask == null || m_videosTask.getStatus() == AsyncTask.Status.FINISHED)
				loadVideos();
		}
	}

	/**
	 * Receives only the actions added to the filter in onCreate. Each case except the comment ones
	 * ignores broadcasts for other channel ids.
	 */
	private class ChannelReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			switch(intent.getAction())
			{
				case "commentAdded":
				case "commentDeleted":
				{
					MediaItem updatedVideo = (MediaItem) intent.getSerializableExtra("record");
					// Matches by id and copies only the comment count (ageRating, as the comments
					// screen keeps it); the loop stops at the first match, and an item not in the list is ignored.
					for(int index = 0; index < m_videos.size(); index++)
					{
						VideoItem video = m_videos.get(index);
						if(video.getFileId() == updatedVideo.getFileId())
						{
							video.ageRating = updatedVideo.ageRating;
							m_adapter.notifyItemChanged(index);
							break;
						}
					}
					break;
				}

				case "channelDeleted":
					if(intent.getExtras().getInt("channelId") == m_channel.id)
					{
						// The shown channel was deleted elsewhere, so the host activity is closed
						// rather than left showing stale data.
						ActivityUtils.findActivity(ChannelDetailsFragment.this).finish();
					}
					break;

				case "channelSubscribed":
				// Only a broadcast carrying this channel's id updates the labels with its count
				// and state.
				case "channelUnsubscribed":
				{
					Channel channelObj = (Channel) intent.getExtras().getSerializable("channelObj");
					if(channelObj.id != m_channel.id)
						break;
					m_subscriberCountLabel.setText(channelObj.subscribers + " " + m_resources.getString(R.string.channel_list_subscribers));

					if(channelObj.subscribed)
						m_subscribeLabel.setText(m_resources.getString(R.string.subscription_button_cancel_subscribe));
					else
						m_subscribeLabel.setText(m_resources.getString(R.string.subscribe));

					break;
				}

				case "channelUpdated":

					if(intent.getExtras().getInt("channelId") == m_channel.id)
					{
						// The whole object is replaced, so later id checks, edits and uploads use
						// the broadcast copy.
						m_channel = (Channel) intent.getExtras().getSerializable("channelObj");
						bindChannel();
					}
					break;

				case "videoUploadProgress":

					if(intent.getExtras().getInt("channelId") == m_channel.id)
					{
						Bundle params = intent.getExtras();
						String videoPath = params.getString("videoId");
						int cID = params.getInt("contentID");
						int progress = params.getInt("videoUploadProgress");
						TextLabel uploadStatus = (TextLabel) params.getSerializable("uploadStatus");
						// The adapter locates the row by the "videoId" path string together with
						// the content id.
						m_adapter.updateUploadProgress(videoPath, cID, progress, uploadStatus);
					}
					break;

				case "videoUploaded":

					if(intent.getExtras().getInt("channelId") == m_channel.id)
					{
						Bundle params = intent.getExtras();
						String videoPath = params.getString("videoId");
						int contentID = params.getInt("contentID");
						TextLabel uploadStatus = (TextLabel) params.getSerializable("uploadStatus");
						// The final update forces progress to 100. Removing the path from
						// uploadStates afterwards means later progress broadcasts for that path no
						// longer have a stored state.
						m_adapter.updateUploadProgress(videoPath, contentID, 100, uploadStatus);
						m_adapter.uploadStates.remove(videoPath);

						// The count is incremented locally, with no refetch. Each upload broadcast
						// for this channel adds one.
						m_channel.videoCount++;
						m_videosCountLabel.setText(m_channel.videoCount + " " + m_resources.getString(R.string.videos_screen_pluaraltitle));
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Each of the four views given this listener in onCreateView has its own case. Any other
		// id is ignored.
		switch(view.getId())
		{
			case R.id.lblEdit:
				Intent editIntent = new Intent(ActivityUtils.findActivity(this), CreateEditChannelActivity.class);
				Bundle params = new Bundle();
				params.putBoolean("isCreateChannel", false);
				// The edit screen gets the current m_channel. Its changes come back through the
				// "channelUpdated" broadcast.
				params.putSerializable("channelObj", m_channel);
				editIntent.putExtras(params);
				startActivity(editIntent);
				break;

			case R.id.lblSubscribe:

				UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
				String token = userPrefs.getMobileNumber();
				String userId = userPrefs.getUsername();

				boolean loginSuccess = true;
				// Login is required when the mobile number (the login token) is null or the literal text "null", or when the
				// user name is empty or "HappyUser". A null user name alone does not force login.
				if(token == null || token.equals("null") || (userId != null && (userId.isEmpty() || userId.contentEquals("HappyUser"))))
				{
					// start login activity
					Intent loginIntent = new Intent(ActivityUtils.getApplication(this), LoginActivity.class);
					loginIntent.putExtra("detailsLoginMobileNo", "noMobileNo");
					loginIntent.putExtra("caller", ChannelDetailsFragment.class.getSimpleName());
					startActivity(loginIntent);
					loginSuccess = false;
				}

				// Toggles relative to the current flag: a subscribed channel is unsubscribed and
				// the other way round.
				if(loginSuccess)
				{
					if(m_channel.subscribed)
						setSubscribed(false);
					else
						setSubscribed(true);
				}
				break;

			case R.id.imgUpload:
				Intent uploadVideoActivity = new Intent(ActivityUtils.findActivity(this), UploadVideoActivity.class);
				Bundle vparams = new Bundle();
				vparams.putSerializable("channelObj", m_channel);
				uploadVideoActivity.putExtras(vparams);
				startActivity(uploadVideoActivity);
				break;

			case R.id.lblChannelCount:
				Intent smeUChannelsActivity = new Intent(ActivityUtils.findActivity(this), SameUserChannelsActivity.class);
				Bundle cparams = new Bundle();
				// Passes the owner's id, so the next screen lists channels by the same user.
				cparams.putString("sameUserChannelId", m_channel.ownerId);
				smeUChannelsActivity.putExtras(cparams);
				startActivity(smeUChannelsActivity);
				break;
		}
	}

	@Override
	public final void onTaskResult(Object[] result)
	{
		// Hidden on every result, including toggle and privacy results that never showed it.
		m_loadingBar.setVisibility(View.INVISIBLE);

		if(result[1].equals(RefreshItemTask.class.getSimpleName()))
		{
			// Callback: channel object loaded
			m_channel = (Channel) result[0];
			// The channel is accepted only when this flag is true. On false, m_channel still takes
			// the returned object, but m_channelLoaded stays false so refresh will retry.
			boolean connError = (Boolean) result[2];

			if(connError)
			{
				// channel now loaded - video loading can start
				m_channelLoaded = true;

				// now bind whole channel header info
				bindChannel();
				// Videos are fetched only after the channel is accepted, which keeps the two
				// stages in order.
				loadVideos();
			}
		}
		else if(result[1].equals(ListLoadTask.class.getSimpleName()))
		{
			// Callback: videos list loaded
			List<VideoItem> videos = (List<VideoItem>) result[0];
			boolean connError = (Boolean) result[2];

			if(connError)
			{
				// videos now loaded
				m_videosLoaded = true;

				// A null or empty list still marks the videos loaded, leaving only the queued
				// uploads shown and no retry on resume.
				if(videos != null && videos.size() > 0)
				{

					for(VideoItem video : videos)
					{
						m_videos.add(video);
					}

					// notify adapter that data has changed
					m_adapter.notifyDataSetChanged();
				}
			}
		}
		else if(result[1].equals(ToggleTask.class.getSimpleName()))
		{
			// subscription toggled
			m_subscribeProgress.setVisibility(View.GONE);
			m_editLabel.setVisibility(View.GONE);
			m_subscribeLabel.setVisibility(View.VISIBLE);
			// The channel returned by ToggleTask replaces m_channel, and its subscribed flag
			// decides the label and the broadcast action.
			m_channel = (Channel) result[0];
			int subscriberCount = m_channel.subscribers;

			// broadcast the new subscription state
			Intent intent = new Intent();

			if(m_channel.subscribed)
			{
				// The count is adjusted locally from the returned value. For example, 10
				// subscribers with subscribed true becomes 11, and 10 with subscribed false
				// becomes 9.
				subscriberCount = subscriberCount + 1;
				m_subscribeLabel.setText(m_resources.getString(R.string.subscription_button_cancel_subscribe));
				intent.setAction("channelSubscribed");
			}
			else
			{
				subscriberCount = subscriberCount - 1;
				m_subscribeLabel.setText(m_resources.getString(R.string.subscribe));
				intent.setAction("channelUnsubscribed");
			}

			m_channel.subscribers = subscriberCount;

			Bundle params = new Bundle();
			params.putSerializable("channelObj", m_channel);
			intent.putExtras(params);
			// This fragment's own receiver listens for both actions. It also gets this broadcast
			// and rewrites the count label with the same number.
			LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).sendBroadcast(intent);
		}
		else if(result[1].equals(AddToWatchlistTask.class.getSimpleName()))
		{
			m_progressDialog.dismiss();

			Boolean success = (Boolean) result[0];
			if(success)
			{
				// remove video from list
				int position = (int) result[2];
				m_adapter.videos.remove(position);
				m_adapter.notifyItemRemoved(position);
				m_adapter.notifyItemRangeChanged(position, m_adapter.videos.size());

				// "videoDeleted" is not among the actions this fragment's receiver registers for,
				// so only other listeners react to it.
				Intent deleteIntent = new Intent("videoDeleted");

				// decrement video count for channel
				m_channel.videoCount--;
				// The count drops by one per successful deletion, with no refetch.
				m_videosCountLabel.setText(m_channel.videoCount + " " + m_resources.getString(R.string.videos_screen_pluaraltitle));

				Bundle params = new Bundle();
				params.putInt("channelId", m_channel.id);
				deleteIntent.putExtras(params);
				m_localBroadcastManager.sendBroadcast(deleteIntent);
			}
			else
			{
				// Video not deleted! please try again
				Toast toast = Toast.makeText(ActivityUtils.getApplication(this), m_resources.getString(R.string.video_not_deleted_msg), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		else if(result[1].equals(RemoveFromWatchlistTask.class.getSimpleName()))
		{
			// result[2] carries the viewIndex passed to toggleVideoPrivacy, and result[0] the
			// success flag.
			int viewIndex = (int) result[2];
			Boolean success = (Boolean) result[0];

			VideoItem video = m_adapter.videos.get(viewIndex);
			// On failure the item's quality is flipped: ForMe becomes Public, and anything else
			// becomes ForMe.
			if(success == false)
			{
				if(video.quality == Channel.Privacy.ForMe)
				{
					video.quality = Channel.Privacy.Public;
				}
				else
				{
					video.quality = Channel.Privacy.ForMe;
				}
			}

			// The row is replaced whether or not the call succeeded.
			m_adapter.replaceVideo(video, viewIndex);
		}
		else
		{
			super.onTaskResult(result);
		}
	}

	/**
	 * Shows the loading bar and starts a fresh RefreshItemTask unless the channel is already
	 * loaded. The result arrives in onTaskResult.
	 */
	private void loadChannel()
	{
		if(!m_channelLoaded)
		{
			m_loadingBar.setVisibility(View.VISIBLE);
			m_channelTask = new RefreshItemTask(ActivityUtils.getApplication(this), this, m_channel);
			AsyncTaskRunner.executeTask(m_channelTask, new Void[0]);
		}
	}

	/**
	 * Same pattern as loadChannel for the video list. It is reached from onTaskResult once the
	 * channel is accepted, and from refresh.
	 */
	private void loadVideos()
	{
		if(!m_videosLoaded)
		{
			m_loadingBar.setVisibility(View.VISIBLE);
			m_videosTask = new ListLoadTask(ActivityUtils.getApplication(this), this, m_channel);
			AsyncTaskRunner.executeTask(m_videosTask, new Void[0]);
		}
	}

	/**
	 * Public entry point that sends the row's index along, so the result can be applied to the
	 * same adapter position.
	 */
	public void toggleVideoPrivacy(VideoItem video, int viewIndex)
	{
		AsyncTaskRunner.executeTask(new RemoveFromWatchlistTask(ActivityUtils.getApplication(this), this, video, viewIndex), new Void[0]);
	}


	/**
	 * Hides both header actions and shows the spinner until the ToggleTask branch of onTaskResult
	 * restores the subscribe label.
	 */
	private void setSubscribed(boolean subscriptionState)
	{
		// hide labels, show progress
		m_editLabel.setVisibility(View.GONE);
		m_subscribeLabel.setVisibility(View.GONE);
		m_subscribeProgress.setVisibility(View.VISIBLE);

		// make task call to set subscription state
		m_channel.subscribed = subscriptionState; // new state after toggle
		// The desired state is written into m_channel before the task runs, so the task receives
		// the new state and not the old one.
		AsyncTaskRunner.executeTask(new ToggleTask(ActivityUtils.getApplication(this), this, m_channel), new String[0]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1 with RESULT_OK is handled. The returned "uploadVideo" item replaces
		// the row at "position".
		if(requestCode == 1)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				VideoItem updatedVideo = (VideoItem) data.getExtras().getSerializable("uploadVideo");
				int position = data.getExtras().getInt("position");
				m_adapter.replaceVideo(updatedVideo, position);
			}
		}
	}

	/**
	 * Owners see the edit action and everyone else sees the subscribe action, whose text follows
	 * the subscribed flag. It then fills the subscriber count, categories, owner name and channel
	 * count, and finishes with bindHeader.
	 */
	private void bindChannel()
	{
		// subscribe options
		if(m_channel.owner)
		{
			m_subscribeLabel.setVisibility(View.GONE);
			m_editLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			// make visible subscribed/ unsubscribed text
			m_editLabel.setVisibility(View.GONE);
			m_subscribeLabel.setVisibility(View.VISIBLE);

			if(m_channel.subscribed)
				m_subscribeLabel.setText(m_resources.getString(R.string.subscription_button_cancel_subscribe));
			else
				m_subscribeLabel.setText(m_resources.getString(R.string.subscribe));
		}

		m_subscriberCountLabel.setText(m_channel.subscribers + " " + m_resources.getString(R.string.channel_list_subscribers));

		// list of category labels that channel is tagged with
		List<Category> categories = m_channel.tags;

		// With one tag only the first label shows, and with two the first two and one divider.
		// Three or more show the first three, so four tags leave the fourth hidden. An empty or
		// null list leaves the labels as they were.
		if(categories != null && categories.isEmpty() == false)
		{
			if(categories.size() == 1)
			{
				m_category1Label.setVisibility(View.VISIBLE);

				m_category1Label.setText(categories.get(0).name);
			}
			else if(categories.size() == 2)
			{
				m_category1Label.setVisibility(View.VISIBLE);
				m_divider1.setVisibility(View.VISIBLE);
				m_category2Label.setVisibility(View.VISIBLE);

				m_category1Label.setText(categories.get(0).name);
				m_category2Label.setText(categories.get(1).name);
			}
			else
			{
				m_category1Label.setVisibility(View.VISIBLE);
				m_divider1.setVisibility(View.VISIBLE);
				m_category2Label.setVisibility(View.VISIBLE);
				m_divider2.setVisibility(View.VISIBLE);
				m_category3Label.setVisibility(View.VISIBLE);

				m_category1Label.setText(categories.get(0).name);
				m_category2Label.setText(categories.get(1).name);
				m_category3Label.setText(categories.get(2).name);
			}
		}

		// owner of the channel
		m_ownerLabel.setText(m_channel.userName);

		// other channels owned by the same user

		m_channelCountLabel.setText(m_channel.channelCount + " " + m_resources.getString(R.string.channels));

		// bind header UI
		bindHeader();
	}

	/**
	 * Called from onCreateView with the argument Channel and again from bindChannel with the
	 * loaded one.
	 */
	private void bindHeader()
	{
		m_titleLabel.setText(m_channel.title);
		m_videosCountLabel.setText(m_channel.videoCount + " " + m_resources.getString(R.string.videos_screen_pluaraltitle));
		// The channel's createdAt time is shown as a relative "time ago" text.
		m_lastUpdatedLabel.setText(CommonUtils.formatTimeAgoMillis(ActivityUtils.getApplication(this), m_channel.createdAt, ActivityUtils.getResources(this)));

		// channel banner URL
		if(m_channel.wallImage != null && !m_channel.wallImage.equals(""))
		{
			// The banner is loaded without a placeholder and has no error image, so a failed load
			// keeps whatever the view already shows.
			Picasso.with(ActivityUtils.getApplication(this)).load(m_channel.wallImage).noPlaceholder().into(m_bannerImage, null);
		}

		// channel avatar URL
		if(m_channel.image != null && !m_channel.image.equals(""))
		{
			Picasso.with(ActivityUtils.getApplication(this)).load(m_channel.image).error(R.drawable.profile_avtaar).into(m_channelAvatar, null);
		}

		// owner avatar URL
		if(m_channel.coverUrl != null && !m_channel.coverUrl.equals(""))
		{
			Picasso.with(ActivityUtils.getApplication(this)).load(m_channel.coverUrl).error(R.drawable.profile_avtaar).into(m_ownerPhoto, null);
		}
		else
		{
			// With no owner photo URL the default avatar is set directly, so the view never keeps
			// an earlier owner's photo.
			m_ownerPhoto.setImageResource(R.drawable.profile_avtaar);
		}
	}

	/**
	 * Unregisters the receiver that onCreate registered, so no broadcast reaches the handlers
	 * after the views are gone.
	 */
	@Override
	public final void onDestroyView()
	{
		// unregister all receivers
		m_localBroadcastManager.unregisterReceiver(m_channelReceiver);
		super.onDestroyView();
	}
}
