/*
 * Plays one media item inside a host video activity and, when given a related list, chains to the
 * next related item by replacing itself with a new instance whose nextVideoIndex is one higher.
 * onCreate reads the arguments and settings and starts detail lookups whose results come back
 * through onTaskResult; onCreateView may first ask for network consent, then checkResumeDialog or
 * a dialog callback calls setupPlayer. setupPlayer hands VIEW_TYPE_0 items to the VideoPlayer
 * singleton through VideoControlsView, VIEW_TYPE_7 items to JW Player and every other type to an
 * IMA-wrapped player. Progress callbacks from the JW and IMA players feed shared second counters
 * that onDestroy turns into resume and watch records. Touch gestures adjust volume and screen
 * brightness, and separate dialogs pick streaming quality and start, cancel or delete downloads.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.ui.DownloadProgressListener;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.KeepAwakeController;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.model.ResumeItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.StreamInfo;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.CancelDownloadService;
import com.solnoto.chillx.service.DownloadProgressService;
import com.solnoto.chillx.tasks.CategoryToggleTask;
import com.solnoto.chillx.tasks.ConfirmTask;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.mitenia.saranyuplayer.DownloadTask;
import com.solnoto.chillx.tasks.ItemCheckTask;
import com.solnoto.chillx.tasks.UpdateTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.FragmentUtils;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType;
import com.solnoto.chillx.util.OrientationHelper;
import com.solnoto.chillx.view.CustomRelativeLayout;
import com.solnoto.chillx.view.SaranyuVideoPlayer;
import com.solnoto.chillx.view.VideoControlsView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.mitenia.saranyuplayer.AdaptiveStream;
import com.mitenia.saranyuplayer.ImaAdsController;
import com.mitenia.saranyuplayer.config.PlayerBase;
import com.mitenia.saranyuplayer.SmartUrlResult;
import com.mitenia.saranyuplayer.SmartUrlTask;
import com.mitenia.saranyuplayer.StreamProfile;
import com.mitenia.saranyuplayer.VideoPlayerWithAdPlayback;
import com.mitenia.saranyuplayer.server.EncryptedFileServer;
import com.mitenia.saranyuplayer.server.HttpServer;
import com.mitenia.saranyuplayer.server.PlayerBaseRunnable;
import com.tf.android.dash.library.VideoPlayer;
import com.tf.android.dash.library.PlayerEventListener;
import com.tf.android.player.PlayerControls;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for view clicks and touches, both ad-close callbacks,
 * AlertDialogFragment results, background task results and five JW Player events, so every
 * callback works on the shared fields below. The JW listeners are registered only in setupAdPlayer
 * for VIEW_TYPE_7 items, so for other items those callbacks do not arrive.
 */
public class VideoPlayerFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener,
        InterstitialAdManager.AdClosedListener,
        VmaxAdWrapper.CloseListener,
        AlertDialogFragment.DialogListener, ItemsCallback,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnCompleteListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnErrorListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnTimeListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnPlaylistCompleteListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnSetupErrorListener {

    /**
     * Log tag for you to filter messages in Logcat for this class
     */
    public final static String TAG = VideoPlayerFragment.class.getSimpleName();
    private RelativeLayout topBar;
    private RelativeLayout brightnessVolumeLayout;
    private ImageView brightnessVolumeImage;
    private TextView brightnessVolumeText;
    private AudioManager audioManager;
    /**
     * Volume steps of the music stream. onTouch moves currentVolume one step at a time inside
     * 0..maxVolume, and VolumeObserver refreshes it when the system volume changes elsewhere.
     */
    private int maxVolume, currentVolume;
    /**
     * Brightness on the 0–255 system scale, capped at 255 by initBrightness and moved in steps of
     * 16 by vertical swipes on the left half of the player.
     */
    private int currentBrightness;
    private ContentResolver contentResolver;
    private Window window;
    private CustomRelativeLayout customRelativeLayout;
    /**
     * Non-null while a five-second auto-hide is pending. showMediaControls posts a new hide only
     * when this is null, so the hide runnable, the down-touch hide and the lock button clear it to
     * let the next show schedule again.
     */
    private Handler hideControlsHandler;
    /**
     * System brightness mode and value captured by initBrightness before it switches to manual
     * mode; onDestroy writes both back when settings may be written.
     */
    private int savedBrightnessMode;
    private int savedBrightness;
    private View mediaController;
    private UserActionLogger userActionLogger;
    /**
     * The stored Resume action found by checkResumeDialog. When the user restarts, or onDestroy
     * does not save a new resume point, this record is passed to recordAction.
     */
    private UserAction resumeRecord;
    /**
     * Set by the continue-playing dialog; when true, each engine starts or seeks to
     * mediaItem.position, which is kept in seconds and multiplied by 1000 wherever it is used.
     */
    private boolean resumeFromSaved;
    private RelativeLayout guideLayout;
    private ImageView lockIcon, unlockIcon;
    /**
     * True while the controls are locked or the next-video overlay is up; onTouch and
     * showMediaControls do nothing while it is set, and onClosed or the unlock button clear it.
     */
    private boolean locked;
    /**
     * Starts from the streaming-quality setting; the quality dialog changes this field only,
     * without writing it back to the settings. selectQualityFromList maps it to an HLS profile.
     */
    private Settings2.StreamingQuality selectedQuality;
    /**
     * Saved action for this item, null when it was never saved. Ready together with action marks a
     * finished download that plays from the local file; offline marks one that syncDownloadState
     * keeps following.
     */
    public SavedItem downloadRecord;
    public Resources resources;
    private View rootView;
    private ImaAdsController adPlayer;
    private StreamInfo streamInfo;
    /**
     * HLS profiles from the "hls" SmartUrlTask lookup, matched by profile name in the quality
     * dialog and selectQualityFromList; null until that lookup returns.
     */
    private ArrayList<StreamProfile> streamQualities;
    /**
     * Adaptive streams from the same lookup; entry 0 is what the Auto quality plays.
     */
    private ArrayList<AdaptiveStream> adStreams;
    private ImageView backArrow;
    private TextView titleText;
    SaranyuVideoPlayer videoPlayer;
    private SeekBar mediaControllerProgress;
    private SeekBar seekBar;
    /**
     * Shared buffer behind timeFormatter. Formatter appends to it, so every caller empties it
     * before formatting a new time.
     */
    private StringBuilder timeBuilder;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private Formatter timeFormatter;
    /**
     * Last whole second reported by the JW or IMA player; the progress callbacks skip all work
     * while the reported second equals it, so the UI updates at most once per second.
     */
    private int currentSecond;
    /**
     * Latest reported second that is above 0 and below three hours (10800 s). It is overwritten
     * rather than compared, so it follows the playhead; onDestroy uses it for the resume rule.
     */
    private int maxWatchedSecond;
    private ImageView fullscreenButton;
    private TextView qualityButton;
    /**
     * Item played before this one in a chain; passed to VideoControlsView and to closePlayer when
     * the next-video countdown is cancelled.
     */
    private MediaItem lastPlayedRecord;
    private RelativeLayout nextVideoLayout;
    private TextView nextTitleText;
    private TextView cancelNextButton;
    DonutProgress nextProgress;
    /**
     * Countdown on the next-video overlay; cancelled by both overlay buttons and in onDestroy.
     */
    private CountDownTimer nextCountdown;
    private ImageView nextPlayButton;
    /**
     * Stops onTaskResult from requesting details for the same nextRecord more than once when a
     * queued item still has no stream URL.
     */
    private boolean nextStarted;
    /**
     * Vmax ad built in onResume for a chained item that carries ads; playNextOrExit shows it
     * before playback resumes.
     */
    private VmaxAdWrapper adRequest;
    private boolean adShown;
    private boolean playDirect;
    private LocalBroadcastManager broadcastManager;
    FrameLayout jwPlayerFrame;
    /**
     * Playback position in milliseconds, stored by onPause or by the resume dialog and used to
     * restart after a return from the background.
     */
    private int resumePosition;
    private VolumeObserver volumeObserver;
    private ProgressBar bufferingBar;
    /**
     * Progressive-download profiles from the "http_pd" lookup; their size text labels both quality
     * dialogs, and its first token becomes pendingStartSeconds.
     */
    private ArrayList<StreamProfile> downloadStreams;
    private long downloadId;
    private ImageView downloadButton;
    private ConnectionType networkType;
    private ConnectionType.MobileGeneration networkTypeDetail;
    private String downloadUrl;
    /**
     * Duration in milliseconds taken in onPause; onDestroy compares maxWatchedSecond with 95% of
     * it.
     */
    private int totalDuration;
    private String downloadQualityName;
    private String downloadQualityBitrate;
    private UserPrefs dataManager;
    private IntentFilter downloadFilter;
    private DownloadReceiver downloadReceiver;
    private Handler slowConnectionHandler;
    private int downloadPercent;
    /**
     * Seconds actually watched; only forward steps of one or two seconds are added, so seeks and
     * stalls do not count.
     */
    private long watchedSeconds;
    private Intent cancelIntent;
    private DownloadProgressListener downloadListener;
    /**
     * True only when onCreateView runs with no earlier view, so a recreated view does not ask the
     * resume question again.
     */
    private boolean resumeOnStart;
    private boolean mobileDataAllowed;
    private boolean wifiAllowed;
    /**
     * Number parsed from the chosen download size; checkDownloadNetwork asks which network to use
     * when it exceeds 25 while off Wi-Fi.
     */
    private float pendingStartSeconds;
    /**
     * 0 for the first item of a chain; otherwise the related-list index of the item to queue next,
     * while the item at nextVideoIndex - 1 is the one playing here.
     */
    private int nextVideoIndex;
    private MediaItem nextRecord;
    public JWPlayerView jwPlayerView;
    public MediaItem mediaItem;
    public ImageView pauseButton;
    public ImageView playPauseButton;
    public VideoControlsView playbackController;
    /**
     * Set by onPause. When true, setupDashPlayer restarts from resumePosition, onResume rebuilds
     * the DASH player and the next-video overlay is not shown again.
     */
    public boolean inBackground;
    private boolean controlsVisible = false;
    private float touchStartY = 0;
    private Animation fadeOutAnimation = null;
    /**
     * File ids whose detail task is in flight; showDetailsFragment skips ids already present, and
     * onTaskResult removes an id when its result arrives.
     */
    private List<Integer> watchedIds = new ArrayList<Integer>();

    @Override
    public final void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        userActionLogger = new UserActionLogger(FragmentUtils.appOf(this));
        Settings2 settings = UserPrefs.getInstance(FragmentUtils.appOf(this)).settings;
        // Quality and network permissions are read once per instance and drive the consent dialogs
        // and the quality preselection.
        selectedQuality = settings.getStreamingQuality();
        mobileDataAllowed = settings.isStreamUsingDatapack();
        wifiAllowed = settings.isStreamUsingWifi();
        audioManager = (AudioManager) FragmentUtils.activityOf(this).getSystemService(Context.AUDIO_SERVICE);
        // maxVolume caps the swipe gesture and currentVolume seeds it.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Observes every Settings.System entry, descendants included, so a change to the system
        // volume refreshes currentVolume; onDestroy unregisters it.
        volumeObserver = new VolumeObserver(FragmentUtils.activityOf(this), new Handler());
        FragmentUtils.activityOf(this).getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
        // Either opens the system write-settings screen or, when writing is already allowed,
        // captures the brightness through initBrightness.
        requestWriteSettings();
        // "record" holds the parent item; chained instances replace mediaItem below with an entry
        // of its related list.
        mediaItem = (MediaItem) getArguments().getSerializable("record");
        lastPlayedRecord = (MediaItem) getArguments().getSerializable("lastPlayedRecord");
        // Bundle.getInt returns 0 when the key is missing, which marks the first item of a chain.
        nextVideoIndex = getArguments().getInt("nextVideoIndex");
        lastPlayedRecord = (MediaItem) getArguments().getSerializable("lastPlayedRecord");
        playDirect = getArguments().getBoolean("isPlaydirect");
        // Direct play of the first item: request its details now and set the activity's
        // playerFragment flag to false; onTaskResult sets it back to true when the details for
        // this file id arrive.
        if (playDirect && nextVideoIndex == 0) {
            showDetailsFragment(mediaItem);
            ((VideoPlayerActivity) FragmentUtils.activityOf(this)).playerFragment = false;
        }
        if (mediaItem != null) {
            // Queues the related item at nextVideoIndex and fetches its details. Example: index 2
            // with five related items queues related[2] and, below, plays related[1].
            if (mediaItem.getRelated().size() > 0 && nextVideoIndex < mediaItem.getRelated().size()) {
                nextRecord = mediaItem.getRelated().get(nextVideoIndex);
                showDetailsFragment(nextRecord);
            }
            // Chained instances play the related item before the queued one, so from here on
            // mediaItem is no longer the parent.
            if (nextVideoIndex != 0) {
                mediaItem = mediaItem.getRelated().get(nextVideoIndex - 1);
            }
        }

        // First instance whose related list is still empty: UpdateTask for plain items,
        // ConfirmTask for ResultGroup items, both reporting to onTaskResult, which then queues the
        // next item from the parent argument.
        if (mediaItem != null && mediaItem.getRelated().size() == 0 && nextVideoIndex == 0) {
            if (!(mediaItem instanceof ResultGroup)) {
                UpdateTask task = new UpdateTask(FragmentUtils.appOf(this), this, mediaItem);
                AsyncTaskRunner.executeTask(task, new String[0]);
            } else {
                ConfirmTask task = new ConfirmTask(FragmentUtils.appOf(this), this, (ResultGroup) mediaItem);
                AsyncTaskRunner.executeTask(task, new String[0]);
            }
        }
        dataManager = UserPrefs.getInstance(FragmentUtils.appOf(this));
        ((NotificationManager) FragmentUtils.appOf(this).getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mediaItem.getFileId());
        // Saved action for this item, or null when it was never saved.
        downloadRecord = (SavedItem) dataManager.getActionManager().getAction(mediaItem.getFileId(), UserAction.ActionType.Saved);
        cancelIntent = new Intent(FragmentUtils.appOf(this), CancelDownloadService.class);
        resources = FragmentUtils.resourcesOf(this);
        if (mediaItem.getStreamUrl() == null && downloadRecord != null && downloadRecord.ready && !downloadRecord.action) {
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Playable means a stream URL or a finished download (ready and action); the same test
        // gates onCreateView.
        if (mediaItem.getStreamUrl() != null || (downloadRecord != null && downloadRecord.ready && downloadRecord.action)) {
            // A VIEW_TYPE_0 item without a quality list hides the quality control and fetches
            // details; a successful detail result in onTaskResult shows the control again.
            if (mediaItem.episode == MediaItem.VIEW_TYPE_0 && (mediaItem.qualities == null ||
                    mediaItem.qualities.isEmpty())) {
                if (playbackController != null) {
                    playbackController.setQualityVisible(false);
                }
                showDetailsFragment(mediaItem);
            }
        } else {
            // The error dialog's button finishes the activity through onNegativeDismiss.
            showUnknownError();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
                                   final Bundle savedState) {
        boolean showOtherDialogs = false;
        // rootView is still null only for the first view of this instance.
        resumeOnStart = rootView == null;
        // Snapshot of the connection used by the consent dialogs, setupPlayer, the slow-connection
        // timer and the download rules; only the quality button refreshes it.
        networkType = NetworkUtils.getConnectionType(FragmentUtils.appOf(this));
        networkTypeDetail = networkType.generation;
        inBackground = false;
        rootView = layoutInflater.inflate(R.layout.fragment_video_player, container, false);
        topBar = (RelativeLayout) rootView.findViewById(R.id.videoPlayerTopBar);
        nextVideoLayout = (RelativeLayout) rootView.findViewById(R.id.nextvideolayout);
        // Stays hidden until onResume shows it for a chained item.
        nextVideoLayout.setVisibility(View.GONE);
        nextTitleText = (TextView) nextVideoLayout.findViewById(R.id.txtNextTitle);
        cancelNextButton = (TextView) nextVideoLayout.findViewById(R.id.txtCancel);
        cancelNextButton.setOnClickListener(this);
        nextProgress = (DonutProgress) nextVideoLayout.findViewById(R.id.donutProgress);
        nextPlayButton = (ImageView) nextVideoLayout.findViewById(R.id.imgvwNextPlay);
        nextPlayButton.setOnClickListener(this);
        brightnessVolumeLayout = (RelativeLayout) rootView.findViewById(R.id.rlBrightnessVolume);
        brightnessVolumeImage = (ImageView) brightnessVolumeLayout.findViewById(R.id.ivBrightnessVolumeImage);
        brightnessVolumeText = (TextView) brightnessVolumeLayout.findViewById(R.id.tvBrightnessVolumeText);
        backArrow = (ImageView) rootView.findViewById(R.id.imgBackArrow);
        backArrow.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.txtVideoTitle);
        mediaController = rootView.findViewById(R.id.mediaController);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekProgress);
        // seekBar is a thin strip whose max of 100 makes its progress a percentage of the
        // duration.
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setMax(100);
        // Returning true consumes every touch, so the strip cannot be dragged; seeking goes
        // through mediaControllerProgress instead.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // mutate gives this view its own thumb drawable, so making it transparent does not change
        // other views that share the same drawable.
        seekBar.getThumb().mutate().setAlpha(0);
        pauseButton = (ImageView) rootView.findViewById(R.id.pause);
        qualityButton = (TextView) rootView.findViewById(R.id.btn_video_quality);
        videoPlayer = (SaranyuVideoPlayer) rootView.findViewById(R.id.videoPlayer);
        fullscreenButton = (ImageView) rootView.findViewById(R.id.fullscreen);
        totalTimeText = (TextView) rootView.findViewById(R.id.time);
        currentTimeText = (TextView) rootView.findViewById(R.id.time_current);
        timeBuilder = new StringBuilder();
        // Formats into timeBuilder using the device locale.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        customRelativeLayout = (CustomRelativeLayout) rootView.findViewById(R.id.customRelativeLayout);
        jwPlayerView = (JWPlayerView) rootView.findViewById(R.id.jwplayer);
        // When the controls finish fading, the thin strip takes their place if the full controller
        // is no longer shown.
        fadeOutAnimation = AnimationUtils.loadAnimation(FragmentUtils.activityOf(this), R.anim.video_player_toolbar_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            /** {@inheritDoc} */
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            /** {@inheritDoc} */
            @Override
            public void onAnimationEnd(final Animation animation) {
                if (!mediaController.isShown()) {
                    seekBar.setVisibility(View.VISIBLE);
                } else {
                    seekBar.setVisibility(View.GONE);
                }
            }

            /** {@inheritDoc} */
            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        playPauseButton = (ImageView) rootView.findViewById(R.id.imgVwPlayPause);
        lockIcon = (ImageView) rootView.findViewById(R.id.iv_video_player_lock);
        unlockIcon = (ImageView) rootView.findViewById(R.id.iv_video_player_unlock);
        guideLayout = (RelativeLayout) rootView.findViewById(R.id.rlVideoPlayerGuide);
        bufferingBar = (ProgressBar) rootView.findViewById(R.id.saranyuBuffering);
        downloadButton = (ImageView) rootView.findViewById(R.id.iv_video_player_download);
        // The gesture guide overlay hides itself after five seconds or on a tap, whichever comes
        // first.
        long delay = 5000L;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideLayout.setVisibility(View.GONE);
            }
        }, delay);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });
        mediaController.setVisibility(View.VISIBLE);

        // Views are bound and returned only for playable items; otherwise null is returned and
        // onActivityCreated shows the error dialog.
        if (mediaItem.getStreamUrl() != null || (downloadRecord != null && downloadRecord.ready && downloadRecord.action)) {
            Resources res = FragmentUtils.resourcesOf(this);
            // Asks before streaming when a network kind is disallowed: Wi-Fi only on mobile asks
            // about mobile data, mobile only on Wi-Fi asks about Wi-Fi, and with both disallowed
            // the question follows the current connection. The handlers treat the positive result
            // as declining (the activity finishes) and the negative one as going on to the resume
            // check.
            if (!mobileDataAllowed || !wifiAllowed) {
                if (wifiAllowed) {
                    if (networkType == ConnectionType.MOBILE) {
                        AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                                res.getString(R.string.playing_using_mobile_data),
                                res.getString(R.string.no),
                                res.getString(R.string.yes), false).show(getFragmentManager(), "streamUsingDialog");
                        showOtherDialogs = true;
                    }
                } else if (mobileDataAllowed) {
                    if (networkType == ConnectionType.WIFI) {
                        AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                                res.getString(R.string.playing_using_wifi),
                                res.getString(R.string.no),
                                res.getString(R.string.yes), false).show(getFragmentManager(), "streamUsingDialog");
                        showOtherDialogs = true;
                    }
                } else if (networkType == ConnectionType.WIFI) {
                    AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                            res.getString(R.string.playing_using_wifi),
                            res.getString(R.string.no),
                            res.getString(R.string.yes), false).show(getFragmentManager(), "streamUsingDialog");
                    showOtherDialogs = true;
                } else {
                    AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                            res.getString(R.string.playing_using_mobile_data),
                            res.getString(R.string.no),
                            res.getString(R.string.yes), false).show(getFragmentManager(), "streamUsingDialog");
                    showOtherDialogs = true;
                }
            }
            // Without a consent dialog the resume question, or setupPlayer, runs now; otherwise
            // dismissStreamDialog runs it after the user agrees.
            if (!showOtherDialogs && resumeOnStart) {
                checkResumeDialog();
            }
            jwPlayerFrame = (FrameLayout) rootView.findViewById(R.id.jwplayerFrame);
            // Hidden here; onError shows it in place of the JW view.
            jwPlayerFrame.setVisibility(View.GONE);
            return rootView;
        }
        return null;
    }

    /**
     * Prepares playback after the resume question: refreshes the download state and button, then
     * picks the engine by episode type. Stream lookups finish asynchronously, so for streamed IMA
     * items setupAdPlayer runs later from the SmartUrlTask callback.
     */
    private void setupPlayer() {
        syncDownloadState();
        // A finished download shows the downloaded icon and gets no click handler here; every
        // other state makes the button open the download flow in onClick.
        if (downloadRecord != null) {
            if (downloadRecord.ready && downloadRecord.action) {
                qualityButton.setVisibility(View.VISIBLE);
                if (mediaItem.isPlayable()) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setImageResource(R.drawable.downloaded_details);
                }
            } else {
                downloadButton.setOnClickListener(this);
            }
        } else {
            downloadButton.setOnClickListener(this);
        }
        // Offline with no ready file: the host activity reports the error and no player is set up.
        if (networkType == ConnectionType.NOT_CONNECTED && (downloadRecord == null ||
                !downloadRecord.ready)) {
            ((HostActivity) FragmentUtils.activityOf(this)).onError("");
        } else {
            View videoPlayerWithAd = rootView.findViewById(R.id.videoPlayerWithAdPlayback);
            View frameLayout = rootView.findViewById(R.id.video_frame_layout);
            // VIEW_TYPE_0 goes to the DASH player, which needs a registration id; without a user
            // id, CreateUserTask runs first and onTaskResult calls setupDashPlayer once the id
            // exists.
            if (mediaItem.episode == MediaItem.VIEW_TYPE_0) {
                customRelativeLayout.setIsPlayerSaranyu(false);
                seekBar.setVisibility(View.GONE);
                backArrow.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                if (!dataManager.hasUserId()) {
                    CreateUserTask task = new CreateUserTask(FragmentUtils.activityOf(this), this, this, true);
                    AsyncTaskRunner.executeTask(task, new Void[0]);
                } else {
                    setupDashPlayer(mediaItem, rootView, dataManager);
                }
            } else {
                mediaController.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                bufferingBar.setVisibility(View.VISIBLE);
                customRelativeLayout.setIsPlayerSaranyu(true);
                lockIcon.setOnClickListener(this);
                unlockIcon.setOnClickListener(this);
                // JW items show the JW view; other non-DASH items show the IMA playback view. The
                // DASH frame is hidden for both.
                if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                    jwPlayerView.setVisibility(View.VISIBLE);
                    videoPlayerWithAd.setVisibility(View.GONE);
                } else {
                    jwPlayerView.setVisibility(View.GONE);
                    videoPlayerWithAd.setVisibility(View.VISIBLE);
                }
                frameLayout.setVisibility(View.GONE);
                // setupAdPlayer reads the title of this StreamInfo, and onResume reads its ad tag
                // URL.
                streamInfo = new StreamInfo("http://184.72.239.149/vod/smil:BigBuckBunny.smil/chunklist_w1608524863_b560000.m3u8", mediaItem.getDescription(), "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dskippablelinear&correlator=");
                // Finished downloads and VIEW_TYPE_6 and VIEW_TYPE_7 items play their own source,
                // so no stream lookup runs for them.
                if ((downloadRecord != null && downloadRecord.ready && downloadRecord.action) ||
                        mediaItem.episode == MediaItem.VIEW_TYPE_6 || mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                    setupAdPlayer(rootView);
                } else {
                    String url = mediaItem.getStreamUrl();
                    // Rewrites one URL form: the text after the first 27 characters is kept and a
                    // versioned base is put in front of it.
                    if (url.contains("http://svu.2.apisaranyu.in/smart")) {
                        url = "http://svu.2.apisaranyu.in/v2/" + url.substring(27);
                    }
                    // Two lookups on the same URL run independently: "hls" profiles feed playback
                    // and start setupAdPlayer if the fragment is still attached, while "http_pd"
                    // profiles only fill downloadStreams. The quality dialog needs both lists and
                    // the download dialog needs downloadStreams, so neither opens before its
                    // lookup returns.
                    SmartUrlTask smartUrlTask = new SmartUrlTask(FragmentUtils.activityOf(this), url, "hls");
                    smartUrlTask.listener = new SmartUrlTask.ResultListener() {
                        @Override
                        public final void onResult(SmartUrlResult result) {
                            if (result != null && isAdded()) {
                                streamQualities = result.profiles;
                                adStreams = result.adaptiveStreams;
                                setupAdPlayer(rootView);
                            }
                        }
                    };
                    AsyncTaskRunner.executeTask(smartUrlTask, new Void[0]);
                    SmartUrlTask smartUrlTaskDownload = new SmartUrlTask(FragmentUtils.activityOf(this), url, "http_pd");
                    smartUrlTaskDownload.listener = new SmartUrlTask.ResultListener() {
                        @Override
                        public final void onResult(SmartUrlResult result) {
                            if (result != null) {
                                downloadStreams = result.profiles;
                            }
                        }
                    };
                    AsyncTaskRunner.executeTask(smartUrlTaskDownload, new Void[0]);
                }
            }
        }
    }

    /**
     * Offers to resume only for the first item of a chain that has an active Resume action; the
     * stored position in seconds is copied into mediaItem so the dialog handlers and the players
     * can use it. Without such an action the player starts at once.
     */
    private void checkResumeDialog() {
        // Check if there is a resume action for this item
        resumeRecord = UserPrefs.getInstance(FragmentUtils.appOf(this)).getActionManager().getAction(mediaItem.getFileId(), UserAction.ActionType.Resume);
        if (resumeRecord != null && resumeRecord.action && nextVideoIndex == 0) {
            mediaItem.position = ((ResumeItem) resumeRecord).position;
            Resources res = FragmentUtils.activityOf(this).getResources();
            AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                    res.getString(R.string.continue_playing_msg),
                    res.getString(R.string.resume),
                    res.getString(R.string.restart), false).show(getFragmentManager(), "continuePlayingDialog");
        } else {
            setupPlayer();
        }
    }

    /**
     * Writes both the system brightness and the window's own brightness, which takes a fraction of
     * 1: 128 becomes 128/255 ≈ 0.50. It relies on contentResolver and window from initBrightness;
     * without write permission it only shows a toast.
     */
    private void setScreenBrightness(int brightness) {
        if (canWriteSettings()) {
            android.provider.Settings.System.putInt(contentResolver, "screen_brightness", brightness);
            WindowManager.LayoutParams layoutpars = window.getAttributes();
            layoutpars.screenBrightness = brightness / (float) 255;
            // apply attribute changes to this window
            window.setAttributes(layoutpars);
        } else {
            Toast.makeText(FragmentUtils.appOf(this), getString(R.string.grant_permission_brightness), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the DASH player singleton for VIEW_TYPE_0 items. VideoControlsView draws its own
     * controls, so this fragment's bars are hidden first, and the singleton's fields are filled
     * before play is called.
     */
    private void setupDashPlayer(MediaItem mediaItem, View rootView, UserPrefs dataManager) {
        if (rootView.findViewById(R.id.rlBottomBar) != null) {
            rootView.findViewById(R.id.rlBottomBar).setVisibility(View.GONE);
        }
        mediaController.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        FrameLayout surface = (FrameLayout) rootView.findViewById(R.id.video_frame_layout);
        // getInt here reads the same argument as nextVideoIndex.
        playbackController = new VideoControlsView(mediaItem, lastPlayedRecord, customRelativeLayout, this, selectedQuality, getArguments().getInt("nextVideoIndex"));
        // The registration id and app version code travel as request headers.
        String registrationId = "" + dataManager.getRegistrationId();
        HashMap uaHeaders = new HashMap<>();
        uaHeaders.put("RegistrationId", registrationId);
        uaHeaders.put("AppVersionCode", FragmentUtils.appOf(this).getAppVersionCode());

        VideoPlayer player = VideoPlayer.getInstance();
        Activity activity = FragmentUtils.activityOf(this);
        VideoControlsView controls = playbackController;
        player.activity = activity;
        player.container = surface;
        player.controls = controls;
        player.registrationId = registrationId;
        player.headers = uaHeaders;
        // The listener set here is replaced by playbackController a few lines below.
        if (player.controls instanceof PlayerControls) {
            player.eventListener = (PlayerEventListener) player.controls;
        }

        VideoPlayer.getInstance().callback = playbackController;
        VideoPlayer.getInstance().eventListener = playbackController;
        File file = mediaItem.getFile(FragmentUtils.appOf(this));

        // Source and start offset: a finished download that exists as a regular file plays
        // locally, anything else streams. The offset in milliseconds is mediaItem.position * 1000
        // when resuming from the dialog, resumePosition after a return from the background, and 0
        // otherwise; position 90 resumes at 90000.
        if (downloadRecord != null) {
            if (downloadRecord.ready && file.exists() && !file.isDirectory()) {
                qualityButton.setBackgroundColor(Color.GRAY);
                if (!inBackground) {
                    if (resumeFromSaved) {
                        VideoPlayer.getInstance().play(file.getAbsolutePath(), playbackController, (mediaItem.position * 1000), 0, 0);
                    } else {
                        VideoPlayer.getInstance().play(file.getAbsolutePath(), playbackController, 0, 0, 0);
                    }
                } else {
                    VideoPlayer.getInstance().play(file.getAbsolutePath(), playbackController, resumePosition, 0, 0);
                }
            } else {
                // A directory at the download path is removed before streaming.
                if (file.isDirectory()) {
                    file.delete();
                }
                if (!inBackground) {
                    if (resumeFromSaved) {
                        VideoPlayer.getInstance().play(mediaItem.getStreamUrl(), playbackController, mediaItem.position * 1000, -1, -1);
                    } else {
                        VideoPlayer.getInstance().play(mediaItem.getStreamUrl(), playbackController, 0, -1, -1);
                    }
                } else {
                    VideoPlayer.getInstance().play(mediaItem.getStreamUrl(), playbackController, resumePosition, -1, -1);
                }
            }
        } else {
            if (!inBackground) {
                if (resumeFromSaved) {
                    VideoPlayer.getInstance().play(mediaItem.getStreamUrl(), playbackController, mediaItem.position * 1000, -1, -1);
                } else {
                    VideoPlayer.getInstance().play(mediaItem.getStreamUrl(), playbackController, 0, -1, -1);
                }
            } else {
                VideoPlayer.getInstance().play(mediaItem.getStreamUrl(), playbackController, resumePosition, -1, -1);
            }
        }
        if (file.isDirectory() && !file.isFile()) {
            file.delete();
        }
        // A toast appears if nothing cancels this timer within 15 seconds.
        startSlowConnectionTimer();
        VideoPlayer w = VideoPlayer.getInstance();
        // refresh is called only when the singleton already holds a media player.
        if (w.mediaPlayer != null) {
            w.mediaPlayer.refresh();
        }
        // The quality picker appears only for items that carry a quality list.
        if (mediaItem.qualities != null) {
            playbackController.setQualityVisible(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onTime(final long position, final long duration) {
        // JW time callback in milliseconds. Work runs once per new whole second: 125400 ms gives
        // second 125, and with a 500-second duration the bars show 25% and the labels read "02:05"
        // and "08:20". UI changes go through runOnUiThread.
        Log.e(TAG, "onTime: " + position + " " + duration);
        playbackPosition = position;
        // Taken before currentSecond changes so the step size can be measured below.
        int lastSecond = currentSecond;
        if (currentSecond != (position / 1000)) {
            currentSecond = (int) (position / 1000);
            FragmentUtils.activityOf(this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // These calls pass fromUser as false, so seekListener does not seek.
                    seekListener.onProgressChanged(mediaControllerProgress, (int) position, false);
                    seekListener.onProgressChanged(seekBar, (int) position, false);
                    if (jwPlayerView.getDuration() != -1) {
                        int totalTimeInSec = (int) (jwPlayerView.getDuration() / 1000);
                        float percent = ((float) currentSecond / (float) totalTimeInSec) * 100f;
                        // A progress report with a known duration shows data is arriving, so the
                        // slow-connection warning is dropped.
                        cancelSlowConnectionTimer();
                        mediaControllerProgress.setProgress((int) percent);
                        seekBar.setProgress((int) percent);
                        Log.e(TAG, "runn: onProgressChanged");
                        // Formatter appends, so the buffer is emptied before each format.
                        timeBuilder.setLength(0);
                        currentTimeText.setText(((int) position / 1000 / 3600) > 0 ?
                                timeFormatter.format("%d:%02d:%02d",
                                        (int) position / 1000 / 3600,
                                        (int) position / 1000 / 60 % 60,
                                        (int) position / 1000 % 60).toString() :
                                timeFormatter.format("%02d:%02d",
                                        (int) position / 1000 / 60 % 60,
                                        (int) position / 1000 % 60).toString());
                        timeBuilder.setLength(0);
                        totalTimeText.setText(((totalTimeInSec * 1000) / 1000 / 3600) > 0 ?
                                timeFormatter.format("%d:%02d:%02d",
                                        (totalTimeInSec * 1000) / 1000 / 3600,
                                        (totalTimeInSec * 1000) / 1000 / 60 % 60,
                                        (totalTimeInSec * 1000) / 1000 % 60).toString() :
                                timeFormatter.format("%02d:%02d",
                                        (totalTimeInSec * 1000) / 1000 / 60 % 60,
                                        (totalTimeInSec * 1000) / 1000 % 60).toString());
                    }
                }
            });
            // Positions of zero, or of three hours and more, leave maxWatchedSecond unchanged.
            if (currentSecond > 0 && currentSecond < (3 * 60 * 60)) {
                Log.e(TAG, "onTime: ");
                maxWatchedSecond = currentSecond;
            }
            // Only steps of one or two seconds count as watched; a seek from 10 to 300 gives 290
            // and adds nothing.
            int difference = currentSecond - lastSecond;
            if (difference == 1 || difference == 2) {
                watchedSeconds += difference;
            }
        }
    }

    public long playbackPosition;

    /**
     * SeekBar listener for media controller.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Touching a bar starts the slow-connection timer; the next progress report cancels it.
        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            startSlowConnectionTimer();
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser) {

            // Only user drags seek; the progress callbacks call this listener with fromUser false.
            if (fromUser) {
                Log.e(TAG, "onProgressChangedd:: " + progress);
                if (mediaItem.episode != MediaItem.VIEW_TYPE_7) {

                    // Progress is a percentage of the duration: with 600000 ms and progress 25 the
                    // IMA player seeks to (600000 / 100) * 25 = 150000 ms. Integer division drops
                    // the remainder of duration / 100.
                    int duration = videoPlayer.getDuration();
                    long newPosition;
                    if (progress != 0) {
                        newPosition = (duration / 100) * progress;
                    } else {
                        newPosition = 0;
                    }
                    videoPlayer.seekTo((int) newPosition);
                } else {
                    // Same mapping for JW, in long arithmetic.
                    long duration = jwPlayerView.getDuration();
                    long newPosition;
                    if (progress != 0) {
                        newPosition = progress * (duration / 100);
                    } else {
                        newPosition = 0;
                    }
                    Log.e(TAG, "onProgressChanged: " + newPosition);
                    jwPlayerView.seek(newPosition);
                }
            }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            Log.e(TAG, "onStopTrackingTouch: onProgressChanged");
        }
    };

    /**
     * Finishes setup for JW and IMA playback: binds the controller bar, builds the IMA controller,
     * chooses the content source, then wires completion, prepare, error and progress listeners. It
     * is called from setupPlayer directly or from the "hls" lookup callback.
     */
    private void setupAdPlayer(View rootView) {
        // Touches on the player area go to onTouch for showing and hiding the controls and for
        // swipe gestures.
        customRelativeLayout.setOnTouchListener(this);
        mediaControllerProgress = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);
        mediaControllerProgress.setOnSeekBarChangeListener(seekListener);
        mediaControllerProgress.setMax(100);
        // Chained instances start with the top bar hidden.
        if (nextVideoIndex != 0) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }

        // JW path: this fragment receives time, completion, playlist-completion and error events,
        // then shows the controls and pause icons because playback starts further down.
        if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
            jwPlayerView.setVisibility(View.VISIBLE);
            jwPlayerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnTimeListener) this);
            jwPlayerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnCompleteListener) this);
            jwPlayerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnPlaylistCompleteListener) this);
            jwPlayerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnErrorListener) this);
            window = FragmentUtils.activityOf(this).getWindow();
            Log.e(TAG, "initUi: MediaControls");
            showMediaControls();
            new KeepAwakeController(jwPlayerView, window);
            if (slowConnectionHandler == null) {
                slowConnectionHandler = new Handler();
            }
            seekBar.setMax(100);
            jwPlayerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnSetupErrorListener) this);
            // When resuming, the seek is issued here, before the item is loaded below.
            if (resumeFromSaved) {
                jwPlayerView.seek(mediaItem.position * 1000L);
            }
            pauseButton.setImageDrawable(resources.getDrawable(R.drawable.pause));
            playPauseButton.setImageResource(R.drawable.pause_big);
        } else {
            // IMA path: the ad-playback view is shown and the DASH frame hidden.
            rootView.findViewById(R.id.videoPlayerWithAdPlayback).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.video_frame_layout).setVisibility(View.GONE);
        }
        View contentView = rootView.findViewById(R.id.videoPlayer);
        View contentAd = rootView.findViewById(R.id.adUiContainer);
        VideoPlayerWithAdPlayback videoPlayerWithAdPlayback =
                (VideoPlayerWithAdPlayback) rootView.findViewById(R.id.videoPlayerWithAdPlayback);
        // The title comes from streamInfo, set in setupPlayer.
        titleText.setText(streamInfo.title);
        backArrow.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        // The IMA controller is built on every path, JW included, because the completion and
        // prepare listeners at the end are attached to it.
        adPlayer = new ImaAdsController(FragmentUtils.activityOf(this), videoPlayerWithAdPlayback,
                FragmentUtils.resourcesOf(this).getString(R.string.ad_ui_lang), contentView, contentAd);
        if (streamInfo != null) {
            StreamInfo info = streamInfo;
            if (adPlayer == null) {
                streamInfo = info;
            } else {
                streamInfo = info;
                // VIEW_TYPE_6 plays the stream URL through the IMA player without a quality
                // choice.
                if (mediaItem.episode == MediaItem.VIEW_TYPE_6) {
                    adPlayer.setContentVideo(mediaItem.getStreamUrl());
                    qualityButton.setVisibility(View.GONE);
                } else if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                    qualityButton.setVisibility(View.GONE);
                    // JW plays the stream URL as a one-item playlist; playlist completion then
                    // triggers playNextVideo.
                    com.longtailvideo.jwplayer.playlist.PlaylistItem.Builder itemBuilder = new com.longtailvideo.jwplayer.playlist.PlaylistItem.Builder();
                    itemBuilder.file = mediaItem.getStreamUrl();
                    com.longtailvideo.jwplayer.playlist.PlaylistItem item = itemBuilder.build();
                    jwPlayerView.load(item);
                    jwPlayerView.play();

                } else if (downloadRecord != null) {
                    // A finished download that exists as a regular file is served from the app's
                    // external Movies folder through a local encrypted-file server and played over
                    // the loopback address, without the ad flow.
                    if (downloadRecord.ready) {
                        File file = mediaItem.getFile(FragmentUtils.appOf(this));
                        if (file.exists() && !file.isDirectory()) {
                            String infolderPath = FragmentUtils.activityOf(this).getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                            qualityButton.setBackgroundColor(Color.GRAY);
                            ImaAdsController controller = adPlayer;
                            String fileName = mediaItem.getFileName();
                            byte[] keyBytes = null;
                            // Key and IV of the downloaded file are built from the Wi-Fi MAC address
                            String[] macChars = ((WifiManager) controller.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                                    .getMacAddress().replace(":", "").replace("5", "s").replace("0", "o")
                                    .replace("1", "l").split("");
                            new StringBuilder().append(macChars.length);
                            String[] chars = Arrays.copyOfRange(macChars, macChars.length - 12, macChars.length);
                            new StringBuilder().append(chars.length);
                            String key = new StringBuilder(String.valueOf(chars[3])).append(chars[11]).append(chars[6])
                                    .append(chars[8]).append(chars[3]).append(chars[5]).append(chars[10]).append(chars[7])
                                    .append(chars[3]).append(chars[0]).append(chars[9]).append(chars[1]).append(chars[3])
                                    .append(chars[4]).append(chars[10]).append(chars[2]).toString();
                            String iv = new StringBuilder(String.valueOf(chars[5])).append(chars[11]).append(chars[7])
                                    .append(chars[2]).append(chars[4]).append(chars[6]).append(chars[11]).append(chars[7])
                                    .append(chars[5]).append(chars[0]).append(chars[9]).append(chars[1]).append(chars[5])
                                    .append(chars[3]).append(chars[10]).append(chars[8]).toString();
                            List<File> rootDirs = new ArrayList<>();
                            Environment.getExternalStorageDirectory().getPath();
                            rootDirs.add(new File(infolderPath).getAbsoluteFile());
                            // The server is rooted at the Movies folder; the key and IV are set on
                            // the server class and init is called before the socket is bound.
                            HttpServer server = new EncryptedFileServer("127.0.0.1", rootDirs);
                            byte[] ivBytes = null;
                            try {
                                ivBytes = iv.getBytes("UTF-8");
                                keyBytes = key.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            EncryptedFileServer.setKey(keyBytes);
                            EncryptedFileServer.setIv(ivBytes);
                            EncryptedFileServer.init();
                            // Start the local server that serves the decrypted file
                            try {
                                // Binds to the server's hostname and port, or to the port on all
                                // interfaces when no hostname is set. The listener runs as a
                                // daemon thread so it does not hold up JVM exit. A bind failure is
                                // only printed and playback is still attempted.
                                server.serverSocket = new ServerSocket();
                                server.serverSocket.bind(server.hostname != null
                                        ? new InetSocketAddress(server.hostname, server.port)
                                        : new InetSocketAddress(server.port));
                                server.listenerThread = new Thread(new PlayerBaseRunnable(server));
                                server.listenerThread.setDaemon(true);
                                server.listenerThread.setName("NanoHttpd Main Listener");
                                server.listenerThread.start();
                            } catch (IOException e) {
                                System.err.println("Couldn't start server:\n" + e);
                            }
                            // The file name is appended to a fixed loopback address and port.
                            controller.setContentVideo("http://127.0.0.1:9990/" + fileName);
                            VideoPlayerWithAdPlayback playbackView = controller.videoPlayerWithAdPlayback;
                            // Plays the content directly when a URL is set, marking that no ad is
                            // displayed.
                            if (playbackView.contentVideoUrl != null && !playbackView.contentVideoUrl.isEmpty()) {
                                playbackView.isAdDisplayed = false;
                                playbackView.videoPlayer.setVideoPath(playbackView.contentVideoUrl);
                                playbackView.videoPlayer.play();
                            } else {
                                Log.w("videoplayer", "No content URL specified.");
                            }
                        } else {
                            // The record says ready but no regular file exists: a directory at
                            // that path is removed and the item streams instead, with the quality
                            // and download controls enabled.
                            if (file.isDirectory()) {
                                file.delete();
                            }
                            qualityButton.setVisibility(View.VISIBLE);
                            if (mediaItem.isPlayable()) {
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setImageResource(R.drawable.save_tab_w);
                                downloadButton.setOnClickListener(this);
                            }
                            qualityButton.setBackgroundColor(resources.getColor(R.color.washed_red));
                            qualityButton.setOnClickListener(this);
                            // adStreams is null when this runs before the "hls" lookup returns;
                            // selectQualityFromList then switches from adaptive stream 0 to the
                            // chosen profile.
                            if (adStreams != null) {
                                adPlayer.setContentVideo(adStreams.get(0).url);
                                selectQualityFromList();
                            }

                        }
                    } else {
                        // The download record is not ready yet: the item streams with the quality
                        // and download controls enabled.
                        qualityButton.setVisibility(View.VISIBLE);
                        if (mediaItem.isPlayable()) {
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadButton.setImageResource(R.drawable.save_tab_w);
                            downloadButton.setOnClickListener(this);
                        }
                        qualityButton.setBackgroundColor(resources.getColor(R.color.new_design_red));
                        qualityButton.setOnClickListener(this);
                        if (adStreams != null) {
                            adPlayer.setContentVideo(adStreams.get(0).url);
                            selectQualityFromList();
                        }
                        adPlayer.setContentVideo(adStreams.get(0).url);
                        selectQualityFromList();
                    }
                } else {
                    // No download record: stream at the selected quality.
                    qualityButton.setVisibility(View.VISIBLE);
                    if (mediaItem.isPlayable()) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                    adPlayer.setContentVideo(adStreams.get(0).url);
                    selectQualityFromList();
                }
                ((TextView) this.rootView.findViewById(R.id.txtVideoTitle)).setText(streamInfo.title);
                // adTagUrl is cleared here, so the check below takes the playContent branch.
                adPlayer.adTagUrl = null;
                ImaAdsController imaAdsController = adPlayer;
                if (imaAdsController.adTagUrl != null && imaAdsController.adTagUrl != "") {
                    if (imaAdsController.adsManager != null) {
                        imaAdsController.adsManager.destroy();
                    }
                    imaAdsController.adsLoader.contentComplete();
                    imaAdsController.adDisplayContainer = imaAdsController.sdkFactory.createAdDisplayContainer();
                    imaAdsController.adDisplayContainer.setPlayer(imaAdsController.videoPlayerWithAdPlayback.getVideoAdPlayer());
                    imaAdsController.adDisplayContainer.setAdContainer(imaAdsController.videoPlayerWithAdPlayback.getAdUiContainer());
                    CompanionAdSlot companionSlot = imaAdsController.sdkFactory.createCompanionAdSlot();
                    companionSlot.setSize(728, 90);
                    ArrayList<CompanionAdSlot> companionSlots = new ArrayList<CompanionAdSlot>();
                    companionSlots.add(companionSlot);
                    imaAdsController.adDisplayContainer.setCompanionSlots(companionSlots);
                    AdsRequest request = imaAdsController.sdkFactory.createAdsRequest();
                    request.setAdTagUrl(imaAdsController.adTagUrl);
                    request.setAdDisplayContainer(imaAdsController.adDisplayContainer);
                    request.setContentProgressProvider(imaAdsController.videoPlayerWithAdPlayback.getContentProgressProvider());
                    imaAdsController.adsLoader.requestAds(request);
                } else {
                    imaAdsController.playContent();
                }
                // The timer starts together with content playback.
                startSlowConnectionTimer();
            }
        }
        // The icon shows stretch in portrait and shrink in landscape.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenButton.setImageResource(R.drawable.fullscreen_strech);
        } else {
            fullscreenButton.setImageResource(R.drawable.fullscreen_shrink);
        }
        pauseButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // Finished downloads carry a StreamingQuality name in title, shown as its short label; any
        // other title hides the button. Without a ready download the button opens the quality
        // dialog.
        if (downloadRecord != null && downloadRecord.ready) {
            if (downloadRecord.title.equals(Settings2.StreamingQuality.TvHD.name())) {
                qualityButton.setText(FragmentUtils.resourcesOf(this).getString(R.string.video_quality_tv_hd_short));
            } else if (downloadRecord.title.equals(Settings2.StreamingQuality.High.name())) {
                qualityButton.setText(FragmentUtils.resourcesOf(this).getString(R.string.video_quality_high_short));
            } else if (downloadRecord.title.equals(Settings2.StreamingQuality.Medium.name())) {
                qualityButton.setText(FragmentUtils.resourcesOf(this).getString(R.string.video_quality_medium_short));
            } else if (downloadRecord.title.equals(Settings2.StreamingQuality.Low.name())) {
                qualityButton.setText(FragmentUtils.resourcesOf(this).getString(R.string.video_quality_low_short));
            } else {
                qualityButton.setVisibility(View.GONE);
            }
        } else {
            qualityButton.setOnClickListener(this);
        }
        playPauseButton.setOnClickListener(this);
        ImaAdsController completeController = adPlayer;
        VideoPlayerWithAdPlayback.OnContentCompleteListener completeListener = new VideoPlayerWithAdPlayback.OnContentCompleteListener() {
            @Override
            public void onContentComplete() {
                playNextVideo();
            }
        };
        // contentComplete goes to the ads loader, and the end of the content chains to
        // playNextVideo.
        completeController.adsLoader.contentComplete();
        completeController.videoPlayerWithAdPlayback.setOnContentCompleteListener(completeListener);

        // Fires when content is ready: hides the spinner, shows pause icons and the total time,
        // and seeks to the saved position when resuming.
        adPlayer.videoPlayerWithAdPlayback.setOnContentPreparedListener(new VideoPlayerWithAdPlayback.OnContentPreparedListener() {
            @Override
            public void onContentPrepared() {
                bufferingBar.setVisibility(View.GONE);
                pauseButton.setImageDrawable(resources.getDrawable(R.drawable.pause));
                playPauseButton.setImageResource(R.drawable.pause_big);
                totalTimeText.setText(formatTimeInline(videoPlayer.getDuration()));
                if (resumeFromSaved) {
                    videoPlayer.seekTo(mediaItem.position * 1000);
                }
            }
        });

        // A playback error stops the slow-connection warning.
        adPlayer.videoPlayerWithAdPlayback.setOnErrorListener(new VideoPlayerWithAdPlayback.OnErrorListener() {
            @Override
            public void onError() {
                cancelSlowConnectionTimer();
            }
        });

        // Progress reports for IMA content; only info code 102 is handled. The accounting matches
        // onTime, with lastSecond held by this listener instance and starting at 0.
        adPlayer.videoPlayerWithAdPlayback.setOnContentInfoListener(new VideoPlayerWithAdPlayback.OnContentInfoListener() {
            private int lastSecond;

            @Override
            public void onContentInfo(int what, final int position) {
                if (currentSecond != (position / 1000)) {
                    currentSecond = position / 1000;
                    switch (what) {
                        case 102:
                            FragmentUtils.activityOf(VideoPlayerFragment.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seekListener.onProgressChanged(mediaControllerProgress, position, false);
                                    seekListener.onProgressChanged(seekBar, position, false);
                                    // A duration of -1 leaves the bars and labels untouched.
                                    if (videoPlayer.getDuration() != -1) {
                                        bufferingBar.setVisibility(View.GONE);
                                        int totalTimeInSec = videoPlayer.getDuration() / 1000;
                                        float percent = ((float) currentSecond / (float) totalTimeInSec) * 100f;
                                        cancelSlowConnectionTimer();
                                        mediaControllerProgress.setProgress((int) percent);
                                        seekBar.setProgress((int) percent);
                                        Log.e(TAG, "runn: onProgressChanged");
                                        currentTimeText.setText(formatTimeInline(position));
                                        totalTimeText.setText(formatTimeInline(totalTimeInSec * 1000));
                                    }
                                }
                            });
                            if (currentSecond > 0 && currentSecond < (3 * 60 * 60)) {
                                maxWatchedSecond = currentSecond;
                            }
                            int difference = currentSecond - lastSecond;
                            if (difference == 1 || difference == 2) {
                                watchedSeconds += difference;
                            }
                            // Remembers this second for measuring the next step.
                            lastSecond = currentSecond;
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fetches details for an item, one request at a time per file id: CategoryToggleTask for plain
     * items, ItemCheckTask for ResultGroup items. Results arrive in onTaskResult, which removes
     * the id so a later request can run again.
     */
    private void showDetailsFragment(MediaItem mediaitem) {
        if (watchedIds.contains(mediaitem.getFileId())) {
            return;
        }
        watchedIds.add(mediaitem.getFileId());
        if (!(mediaitem instanceof ResultGroup)) {
            CategoryToggleTask task = new CategoryToggleTask(FragmentUtils.appOf(this), this, mediaitem);
            AsyncTaskRunner.executeTask(task, new String[0]);
        } else {
            ItemCheckTask task = new ItemCheckTask(FragmentUtils.appOf(this), (ResultGroup) mediaitem, this);
            AsyncTaskRunner.executeTask(task, new Void[0]);
        }
    }

    @Override
    public final void onPause() {
        // The test groups as (type is not 1, 2 or 6) or no IMA controller. That branch pauses JW
        // through its core, or saves the DASH singleton's position and duration and pauses it; the
        // other branch pauses the IMA ad or content and saves the position. inBackground then
        // tells onResume and setupDashPlayer to resume from resumePosition.
        if (mediaItem.episode != MediaItem.VIEW_TYPE_1 && mediaItem.episode != MediaItem.VIEW_TYPE_2 && mediaItem.episode != MediaItem.VIEW_TYPE_6 || adPlayer == null) {
            if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                // Pause the JW Player
                JWPlayerView playerView = jwPlayerView;
                com.longtailvideo.jwplayer.core.PlayerCore playerCore = playerView.core;
                // The native provider is paused only when handler 0 is current and a playlist is
                // loaded; the web player is also paused through its script.
                if (playerCore.handlerRegistry.currentIndex == 0) {
                    com.longtailvideo.jwplayer.media.playback.PlaybackController provider = (com.longtailvideo.jwplayer.media.playback.PlaybackController) playerCore.handlerRegistry.handlers[0];
                    if (provider.playlist != null) {
                        provider.pause();
                    }
                    playerCore.executeScript("playerInstance.pause(true);");
                }
                // Clears the stored JW mute flag.
                playerCore.executeScript("localStorage.removeItem('jwplayer.mute');");
                cancelSlowConnectionTimer();
                // JW keeps no resumePosition; only the duration is stored.
                totalDuration = (int) jwPlayerView.getDuration();
            } else {
                resumePosition = VideoPlayer.getInstance().getCurrentPosition();
                totalDuration = VideoPlayer.getInstance().getDuration();
                VideoPlayer.getInstance().pause();
                cancelSlowConnectionTimer();
            }
        } else {
            ImaAdsController imaAdsController = adPlayer;
            if (imaAdsController.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                if (imaAdsController.adsManager != null &&
                        imaAdsController.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                    imaAdsController.adsManager.pause();
                }
            } else {
                // No ad showing: the content player inside the IMA view pauses, and videoPlayer is
                // paused as well.
                imaAdsController.videoPlayerWithAdPlayback.videoPlayer.pause();
            }
            videoPlayer.pause();
            cancelSlowConnectionTimer();
            resumePosition = videoPlayer.getCurrentPosition();
            totalDuration = videoPlayer.getDuration();
        }
        inBackground = true;
        super.onPause();
    }


    @Override
    public final void onResume() {
        // After the user grants write access on the system screen, brightness is captured here
        // because onCreate could not do it.
        if (canWriteSettings() && contentResolver == null) {
            requestWriteSettings();
        }
        syncDownloadState();
        if ((mediaItem.episode == MediaItem.VIEW_TYPE_1 || mediaItem.episode == MediaItem.VIEW_TYPE_2) && adPlayer != null) {
            if (adPlayer.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                ImaAdsController imaAdsController = adPlayer;
                String adTag = streamInfo.adTagUrl;
                if (!imaAdsController.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                    VideoPlayerWithAdPlayback videoPlayerWithAdPlayback = imaAdsController.videoPlayerWithAdPlayback;
                    videoPlayerWithAdPlayback.savePosition();
                    videoPlayerWithAdPlayback.videoPlayer.stopPlayback();
                    imaAdsController.adsRequested = true;

                    if (adTag != null && adTag != "") {
                        if (imaAdsController.adsManager != null) {
                            imaAdsController.adsManager.destroy();
                        }
                        imaAdsController.adsLoader.contentComplete();
                        imaAdsController.adDisplayContainer =
                                imaAdsController.sdkFactory.createAdDisplayContainer();
                        imaAdsController.adDisplayContainer.setPlayer(
                                imaAdsController.videoPlayerWithAdPlayback.getVideoAdPlayer());
                        imaAdsController.adDisplayContainer.setAdContainer(
                                imaAdsController.videoPlayerWithAdPlayback.getAdUiContainer());
                        CompanionAdSlot companionSlot =
                                imaAdsController.sdkFactory.createCompanionAdSlot();
                        companionSlot.setSize(728, 90);
                        ArrayList<CompanionAdSlot> companionSlots =
                                new ArrayList<CompanionAdSlot>();
                        companionSlots.add(companionSlot);
                        imaAdsController.adDisplayContainer.setCompanionSlots(companionSlots);

                        AdsRequest request =
                                imaAdsController.sdkFactory.createAdsRequest();
                        request.setAdTagUrl(adTag);
                        request.setAdDisplayContainer(
                                imaAdsController.adDisplayContainer);
                        request.setContentProgressProvider(
                                imaAdsController.videoPlayerWithAdPlayback.getContentProgressProvider());
                        imaAdsController.adsLoader.requestAds(request);
                    } else {
                        imaAdsController.playContent();
                    }
                }
            } else {
                // No ad showing at the outer check: an ad is resumed if one is showing now,
                // otherwise the content plays; then videoPlayer starts and seeks to
                // resumePosition.
                ImaAdsController imaAdsController = adPlayer;
                if (imaAdsController.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                    if (imaAdsController.adsManager != null &&
                            imaAdsController.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                        imaAdsController.adsManager.resume();
                    }
                } else {
                    imaAdsController.videoPlayerWithAdPlayback.videoPlayer.play();
                }

                videoPlayer.start();
                videoPlayer.seekTo(resumePosition);
            }
        } else {
            // DASH items returning from the background rebuild the singleton player at
            // resumePosition; JW items just resume playing.
            if (playbackController != null && inBackground) {
                UserPrefs manager = UserPrefs.getInstance((ChillX) getActivity().getApplication());
                setupDashPlayer(mediaItem, rootView, manager);
            } else if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                jwPlayerView.play();
            }
        }

        // Picks up a save made while this fragment was away.
        if (downloadRecord == null) {
            downloadRecord = (SavedItem) dataManager.getActionManager().getAction(mediaItem.getFileId(), UserAction.ActionType.Saved);
        }
        // First resume of a chained instance of type 2, 6 or 7 shows the next-video overlay and
        // starts its countdown. An ad wrapper is built only for items that are not ad free, have
        // an ad type and carry a studio value.
        if (nextVideoIndex != 0 && !inBackground) {
            guideLayout.setVisibility(View.GONE);
            if (mediaItem.episode == MediaItem.VIEW_TYPE_2 ||
                    mediaItem.episode == MediaItem.VIEW_TYPE_6 || mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                ((VideoPlayerActivity) FragmentUtils.activityOf(this)).playerFragment = true;
                if (!mediaItem.isAdFree() && mediaItem.getAdType() != MediaItem.AdType.NoAd && mediaItem.studio != null) {
                    Activity activity = FragmentUtils.activityOf(this);
                    mediaItem.getAdType();
                    String str = mediaItem.studio;
                    adRequest = new VmaxAdWrapper((Context) activity, str);
                }
                nextTitleText.setText(mediaItem.getDescription());
                // The controller and lock icon are hidden and locked is set, so touches do nothing
                // until onClosed unlocks.
                mediaController.setVisibility(View.GONE);
                customRelativeLayout.setIsPlayerSaranyu(false);
                nextVideoLayout.setVisibility(View.VISIBLE);
                locked = true;
                lockIcon.setVisibility(View.GONE);
                backArrow.setVisibility(View.GONE);
                if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                    playPauseButton.setVisibility(View.GONE);
                }
                nextCountdown = new ProgressCountdownTimer(this).start();
            }
        }
        super.onResume();
    }

    @Override
    public final void onStop() {
        // DASH controls are released at every stop; onResume rebuilds the player because onPause
        // set inBackground.
        if (mediaItem.episode == MediaItem.VIEW_TYPE_0 && playbackController != null) {
            playbackController.release();
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Stops the overlay countdown before the fragment goes away.
        if (nextCountdown != null) {
            nextCountdown.cancel();
        }

        // Restores the brightness captured by initBrightness; a saved value of 0 is written to the
        // system setting as 10, while the window gets 0/255.
        if (canWriteSettings()) {
            contentResolver = FragmentUtils.activityOf(this).getContentResolver();
            window = FragmentUtils.activityOf(this).getWindow();
            android.provider.Settings.System.putInt(contentResolver, "screen_brightness_mode", savedBrightnessMode);
            if (savedBrightness == 0) {
                android.provider.Settings.System.putInt(contentResolver, "screen_brightness", 10);

            } else {
                android.provider.Settings.System.putInt(contentResolver, "screen_brightness", savedBrightness);
            }
            WindowManager.LayoutParams layoutpars = window.getAttributes();
            layoutpars.screenBrightness = savedBrightness / (float) 255;
            window.setAttributes(layoutpars);
        }
        // Same engine test as onPause. JW releases its provider and destroys its web view; DASH
        // copies played and watched seconds from its controls; IMA stops playback.
        if (mediaItem.episode != MediaItem.VIEW_TYPE_1 && mediaItem.episode != MediaItem.VIEW_TYPE_2 && mediaItem.episode != MediaItem.VIEW_TYPE_6 || adPlayer == null) {
            if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                // Release the JW Player
                JWPlayerView playerView = jwPlayerView;
                com.longtailvideo.jwplayer.core.PlayerCore core = playerView.core;
                if (core.handlerRegistry.currentIndex == 0) {
                    com.longtailvideo.jwplayer.media.playback.PlaybackController vastPlayController =
                            ((com.longtailvideo.jwplayer.media.playback.PlaybackController) core.handlerRegistry.handlers[0]);
                    vastPlayController.releasePlayer(true);
                }
                playerView.removeView(playerView.webView);
                if (playerView.webView != null) {
                    playerView.webView.destroy();
                }
            } else if (playbackController != null) {
                // DASH progress does not pass through onTime, so the counters come from
                // VideoControlsView.
                maxWatchedSecond = playbackController.playedSeconds;
                watchedSeconds = playbackController.watchedSeconds;
            }
        } else {
            ImaAdsController imaAdsController = adPlayer;
            if (imaAdsController.videoPlayerWithAdPlayback.getIsAdDisplayed()) {
                imaAdsController.videoPlayerWithAdPlayback.videoPlayer.stopPlayback();
            } else {
                VideoPlayerWithAdPlayback videoPlayerWithAdPlayback =
                        imaAdsController.videoPlayerWithAdPlayback;
                videoPlayerWithAdPlayback.playbackActive = false;
                videoPlayerWithAdPlayback.videoPlayer.stopPlayback();
            }
        }
        Log.e(TAG, "onDestroy: " + maxWatchedSecond + "==>" + totalDuration / 1000);
        // Resume rule in seconds: more than 30 watched and below 95% of the duration. With 1200000
        // ms the limit is 1140; stopping at 600 saves a resume point, while stopping at 1150 or at
        // 20 does not and a stored Resume action is passed to recordAction instead.
        if (maxWatchedSecond < (totalDuration / 1000) * 0.95 && maxWatchedSecond > 30) {
            Log.e(TAG, "onDestroy: 1");
            userActionLogger.recordResume(mediaItem, maxWatchedSecond);
        } else {
            Log.e(TAG, "onDestroy: 2");
            if (resumeRecord != null && resumeRecord.action) {
                Log.e(TAG, "onDestroy: 3");
                userActionLogger.recordAction(resumeRecord);
            }
        }
        // Watch time is recorded whenever any counted second exists.
        if (watchedSeconds > 0L) {
            userActionLogger.recordWatch(mediaItem, watchedSeconds);
        }

        // Matches the registrations made in onCreate and registerDownloadReceiver.
        FragmentUtils.activityOf(this).getContentResolver().unregisterContentObserver(volumeObserver);
        unregisterDownloadReceiver();
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenIcon(Configuration.ORIENTATION_LANDSCAPE);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullscreenIcon(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private void setFullscreenIcon(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenButton.setImageResource(R.drawable.fullscreen_strech);
        } else {
            fullscreenButton.setImageResource(R.drawable.fullscreen_shrink);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Back closes the player with the current item.
            case R.id.imgBackArrow:
                ((VideoPlayerActivity) FragmentUtils.activityOf(this)).closePlayer(mediaItem);
                return;
            // Toggles between sensor landscape and sensor portrait and updates the icon before the
            // configuration change arrives.
            case R.id.fullscreen:
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    FragmentUtils.activityOf(this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    setFullscreenIcon(Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    FragmentUtils.activityOf(this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    setFullscreenIcon(Configuration.ORIENTATION_PORTRAIT);
                }
                return;
            // Lock: touches on the player area are swallowed by a listener that returns true, the
            // controls give way to the thin strip and the unlock icon, and the orientation is
            // fixed through OrientationHelper.
            case R.id.iv_video_player_lock:
                locked = true;
                if (hideControlsHandler != null) {
                    // Dropping the handler lets the next showMediaControls schedule a fresh hide.
                    hideControlsHandler = null;
                }
                customRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        Log.e(TAG, "onTouch: ");
                        return true;
                    }
                });
                cancelControlsAnimation();
                mediaController.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.GONE);
                unlockIcon.setVisibility(View.VISIBLE);
                OrientationHelper.lockOrientation(FragmentUtils.activityOf(this));
                return;
            // Unlock restores the controls, hands touches back to onTouch and returns the
            // orientation to the user setting.
            case R.id.iv_video_player_unlock:
                locked = false;
                unlockIcon.setVisibility(View.GONE);
                mediaController.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                Log.e(TAG, "onClick: MediaControls");
                showMediaControls();
                customRelativeLayout.setOnTouchListener(this);
                FragmentUtils.activityOf(this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                return;
            // Both play buttons toggle the same way. JW acts only in the PAUSED or PLAYING state;
            // the IMA view toggles on isPlaying. Playing starts the slow-connection timer and
            // pausing cancels it.
            case R.id.pause:
                if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                    if (jwPlayerView.getState() == com.longtailvideo.jwplayer.core.PlaybackState.PAUSED) {
                        jwPlayerView.play();
                        startSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.pause));
                        playPauseButton.setImageResource(R.drawable.pause_big);
                    } else if (jwPlayerView.getState() == com.longtailvideo.jwplayer.core.PlaybackState.PLAYING) {
                        jwPlayerView.pause();
                        cancelSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.play));
                        playPauseButton.setImageResource(R.drawable.play_big);
                    }
                } else {
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                        cancelSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.play));
                        playPauseButton.setImageResource(R.drawable.play_big);
                    } else {
                        videoPlayer.start();
                        startSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.pause));
                        playPauseButton.setImageResource(R.drawable.pause_big);
                    }
                }
                break;
            // Same toggle as the small pause button.
            case R.id.imgVwPlayPause:
                if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
                    if (jwPlayerView.getState() == com.longtailvideo.jwplayer.core.PlaybackState.PAUSED) {
                        jwPlayerView.play();
                        startSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.pause));
                        playPauseButton.setImageResource(R.drawable.pause_big);
                    } else if (jwPlayerView.getState() == com.longtailvideo.jwplayer.core.PlaybackState.PLAYING) {
                        jwPlayerView.pause();
                        cancelSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.play));
                        playPauseButton.setImageResource(R.drawable.play_big);
                    }
                } else {
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                        cancelSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.play));
                        playPauseButton.setImageResource(R.drawable.play_big);
                    } else {
                        videoPlayer.start();
                        startSlowConnectionTimer();
                        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.pause));
                        playPauseButton.setImageResource(R.drawable.pause_big);
                    }
                }
                return;
            // The network kind is refreshed because the offered entries depend on it. The dialog
            // opens only when both profile lists exist and at least six HLS profiles were
            // returned.
            case R.id.btn_video_quality:
                networkType = NetworkUtils.getConnectionType(FragmentUtils.appOf(this));
                networkTypeDetail = networkType.generation;
                if (streamQualities != null && downloadStreams != null && streamQualities.size() >= 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FragmentUtils.activityOf(this));
                    builder.setTitle(resources.getString(R.string.video_quality_title));
                    String[] videoQualities;
                    // Entry index means Auto 0, Low 1, Medium 2, High 3, TvHD 4. 3G drops TvHD, 2G
                    // keeps Auto and Low, and other connections add TvHD for HD items. Labels
                    // carry the matching download profile's size; an entry whose profile is
                    // missing stays null.
                    switch (networkTypeDetail) {
                        case MOBILE_3G:

                            videoQualities = new String[4];
                            for (int i = 0; i < downloadStreams.size(); i++) {
                                switch (downloadStreams.get(i).profile) {
                                    case "fn_sd_profile1":
                                        videoQualities[3] = resources.getString(R.string.video_quality_high) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    case "fn_sd_profile3":
                                        videoQualities[2] = resources.getString(R.string.video_quality_medium) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    case "fn_sd_profile5":
                                        videoQualities[1] = resources.getString(R.string.video_quality_low) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    default:
                                        break;
                                }
                            }
                            videoQualities[0] = resources.getString(R.string.video_quality_auto);
                            break;
                        case MOBILE_2G:

                            videoQualities = new String[2];
                            for (int i = 0; i < downloadStreams.size(); i++) {
                                switch (downloadStreams.get(i).profile) {
                                    case "fn_sd_profile5":
                                        videoQualities[1] = resources.getString(R.string.video_quality_low) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    default:
                                        break;
                                }
                            }
                            videoQualities[0] = resources.getString(R.string.video_quality_auto);

                            break;
                        default:
                            if (mediaItem.hd) {
                                videoQualities = new String[5];
                            } else {
                                videoQualities = new String[4];
                            }
                            for (int i = 0; i < downloadStreams.size(); i++) {
                                switch (downloadStreams.get(i).profile) {
                                    case "fn_hd_profile1":
                                        if (mediaItem.hd) {
                                            videoQualities[4] = resources.getString(R.string.video_quality_tv_hd) + " (" + downloadStreams.get(i).size + ")";
                                        }
                                        break;
                                    case "fn_sd_profile1":
                                        videoQualities[3] = resources.getString(R.string.video_quality_high) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    case "fn_sd_profile3":
                                        videoQualities[2] = resources.getString(R.string.video_quality_medium) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    case "fn_sd_profile5":
                                        videoQualities[1] = resources.getString(R.string.video_quality_low) + " (" + downloadStreams.get(i).size + ")";
                                        break;
                                    default:
                                        break;
                                }
                            }
                            videoQualities[0] = resources.getString(R.string.video_quality_auto);

                            break;
                    }


                    // Preselects the current quality; TvHD on a non-HD item maps to High (3).
                    int selectedItem = 0;
                    switch (selectedQuality) {
                        case Auto:
                            selectedItem = 0;
                            break;
                        case TvHD:
                            if (mediaItem.hd) {
                                selectedItem = 4;
                            } else {
                                selectedItem = 3;
                            }

                            break;
                        case High:
                            selectedItem = 3;
                            break;
                        case Medium:
                            selectedItem = 2;
                            break;
                        case Low:
                            selectedItem = 1;
                            break;
                    }
                    // Entries beyond the array for this network fall back to Auto: High (3) on 2G
                    // becomes 0.
                    switch (networkTypeDetail) {
                        case MOBILE_3G:
                            if (selectedItem == 4) {
                                selectedItem = 0;
                            }
                            break;
                        case MOBILE_2G:
                            if (selectedItem > 1) {
                                selectedItem = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    builder.setSingleChoiceItems(videoQualities, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each choice plays the HLS profile with the matching name and updates
                            // the label and selectedQuality; 0 plays adaptive stream 0 as Auto. If
                            // no profile matches, nothing changes but the dialog still closes.
                            switch (which) {
                                case 1:
                                    for (int i = 0; i < streamQualities.size(); i++) {
                                        if (streamQualities.get(i).profile.equals("fn_sd_profile5")) {
                                            adPlayer.changeStream(streamQualities.get(i).url);
                                            qualityButton.setText(resources.getString(R.string.video_quality_low_short));
                                            selectedQuality = Settings2.StreamingQuality.Low;
                                        }
                                    }
                                    break;
                                case 2:
                                    for (int i = 0; i < streamQualities.size(); i++) {
                                        if (streamQualities.get(i).profile.equals("fn_sd_profile3")) {
                                            adPlayer.changeStream(streamQualities.get(i).url);
                                            qualityButton.setText(resources.getString(R.string.video_quality_medium_short));
                                            selectedQuality = Settings2.StreamingQuality.Medium;
                                        }
                                    }
                                    break;
                                case 3:
                                    for (int i = 0; i < streamQualities.size(); i++) {
                                        if (streamQualities.get(i).profile.equals("fn_sd_profile1")) {
                                            adPlayer.changeStream(streamQualities.get(i).url);
                                            qualityButton.setText(resources.getString(R.string.video_quality_high_short));
                                            selectedQuality = Settings2.StreamingQuality.High;
                                        }
                                    }
                                    break;
                                case 4:
                                    for (int i = 0; i < streamQualities.size(); i++) {
                                        if (streamQualities.get(i).profile.equals("fn_hd_profile1")) {
                                            adPlayer.changeStream(streamQualities.get(i).url);
                                            qualityButton.setText(resources.getString(R.string.video_quality_tv_hd_short));
                                            selectedQuality = Settings2.StreamingQuality.TvHD;

                                        }
                                    }
                                    break;
                                default:
                                    adPlayer.changeStream(adStreams.get(0).url);
                                    qualityButton.setText(resources.getString(R.string.video_quality_auto_short));
                                    selectedQuality = Settings2.StreamingQuality.Auto;
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return;
            // Starts the queued playback now, through an ad first when one applies.
            case R.id.imgvwNextPlay:
                nextCountdown.cancel();
                playNextOrExit();
                return;
            // Cancelling leaves the player with the previously played item.
            case R.id.txtCancel:
                nextCountdown.cancel();
                ((VideoPlayerActivity) FragmentUtils.activityOf(this)).closePlayer(lastPlayedRecord);
                break;
            // Requires at least six download profiles. A finished download that is not offline
            // asks to delete it, a download in progress asks to cancel it, and any other record,
            // or none, opens the quality picker.
            case R.id.iv_video_player_download:
                if (downloadStreams != null && downloadStreams.size() >= 6) {
                    if (downloadRecord != null) {
                        if (downloadRecord.action && !downloadRecord.offline && downloadRecord.ready) {
                            AlertDialogFragment.newInstance(this,
                                    FragmentUtils.resourcesOf(this).getString(R.string.dialog_delete_confirmation_title),
                                    String.format(FragmentUtils.resourcesOf(this).getString(R.string.dialog_delete_confirmation_msg_video),
                                            mediaItem.getDescription(),
                                            CommonUtils.getVideoQualityLabel(FragmentUtils.resourcesOf(this), downloadRecord.title),
                                            downloadRecord.path),
                                    FragmentUtils.resourcesOf(this).getString(R.string.yes),
                                    FragmentUtils.resourcesOf(this).getString(R.string.no), false)
                                    .show(getFragmentManager(), "deleteItemConfirmationDialog");
                        } else if (!downloadRecord.action && downloadRecord.offline
                                && !downloadRecord.ready) {
                            AlertDialogFragment.newInstance(this,
                                    FragmentUtils.resourcesOf(this).getString(R.string.cancel_download_file_confirmation_title),
                                    FragmentUtils.resourcesOf(this).getString(R.string.cancel_download_file_confirmation),
                                    FragmentUtils.resourcesOf(this).getString(R.string.yes),
                                    FragmentUtils.resourcesOf(this).getString(R.string.no), false)
                                    .show(getFragmentManager(), "cancelDownloadConfirmationDialog");
                        } else {
                            showDownloadQualityDialog();
                        }
                        return;
                    }
                    showDownloadQualityDialog();
                }
                return;
        }
    }

    /**
     * Offered only for non-premium items that are not movies and have profiles. Entries are Low 0,
     * Medium 1, High 2 and, for HD items, TvHD 3, each labelled with its size when that profile
     * exists. Nothing is preselected; a choice stores the quality name and size and hands the
     * matching profile's URL to startDownloadWithQuality.
     */
    private void showDownloadQualityDialog() {
        if (!mediaItem.isPremium() && mediaItem.getContentCategory() !=
                MediaItem.ContentCategory.movie) {
            if (!downloadStreams.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FragmentUtils.activityOf(this));
                builder.setTitle(resources.getString(R.string.video_download_quality_title));
                String[] videoQualities;
                if (mediaItem.hd) {
                    videoQualities = new String[4];
                } else {
                    videoQualities = new String[3];
                }
                videoQualities[0] = resources.getString(R.string.video_quality_low);
                videoQualities[1] = resources.getString(R.string.video_quality_medium);
                videoQualities[2] = resources.getString(R.string.video_quality_high);
                if (mediaItem.hd) {
                    videoQualities[3] = resources.getString(R.string.video_quality_tv_hd);
                }
                for (int i = 0; i < downloadStreams.size(); i++) {
                    switch (downloadStreams.get(i).profile) {
                        case "fn_hd_profile1":
                            if (mediaItem.hd) {
                                videoQualities[3] = resources.getString(R.string.video_quality_tv_hd) + " (" + downloadStreams.get(i).size + ")";
                            }
                            break;
                        case "fn_sd_profile1":
                            videoQualities[2] = resources.getString(R.string.video_quality_high) + " (" + downloadStreams.get(i).size + ")";
                            break;
                        case "fn_sd_profile3":
                            videoQualities[1] = resources.getString(R.string.video_quality_medium) + " (" + downloadStreams.get(i).size + ")";
                            break;
                        case "fn_sd_profile5":
                            videoQualities[0] = resources.getString(R.string.video_quality_low) + " (" + downloadStreams.get(i).size + ")";
                            break;
                        default:
                            break;
                    }
                }
                builder.setSingleChoiceItems(videoQualities, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                for (int i = 0; i < downloadStreams.size(); i++) {
                                    if (downloadStreams.get(i).profile.equals("fn_sd_profile5")) {
                                        downloadQualityName = Settings2.StreamingQuality.Low.name();
                                        downloadQualityBitrate = downloadStreams.get(i).size;
                                        startDownloadWithQuality(downloadStreams.get(i).url, downloadStreams.get(i).size);
                                    }
                                }
                                break;
                            case 1:
                                for (int i = 0; i < downloadStreams.size(); i++) {
                                    if (downloadStreams.get(i).profile.equals("fn_sd_profile3")) {
                                        downloadQualityName = Settings2.StreamingQuality.Medium.name();
                                        downloadQualityBitrate = downloadStreams.get(i).size;
                                        startDownloadWithQuality(downloadStreams.get(i).url, downloadStreams.get(i).size);
                                    }
                                }
                                break;
                            case 2:
                                for (int i = 0; i < downloadStreams.size(); i++) {
                                    if (downloadStreams.get(i).profile.equals("fn_sd_profile1")) {
                                        downloadQualityName = Settings2.StreamingQuality.High.name();
                                        downloadQualityBitrate = downloadStreams.get(i).size;
                                        startDownloadWithQuality(downloadStreams.get(i).url, downloadStreams.get(i).size);
                                    }
                                }
                                break;
                            case 3:
                                for (int i = 0; i < downloadStreams.size(); i++) {
                                    if (downloadStreams.get(i).profile.equals("fn_hd_profile1")) {
                                        downloadQualityName = Settings2.StreamingQuality.TvHD.name();
                                        downloadQualityBitrate = downloadStreams.get(i).size;
                                        startDownloadWithQuality(downloadStreams.get(i).url, downloadStreams.get(i).size);
                                    }
                                }
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }


    /**
     * Applies selectedQuality to the IMA player after its content is set: Auto plays adaptive
     * stream 0, the others play the HLS profile with the matching name, and TvHD on a non-HD item
     * uses High. The loops do not stop at a match, so with duplicate names the last one wins.
     */
    private void selectQualityFromList() {
        switch (selectedQuality) {
            case Auto:
                adPlayer.changeStream(adStreams.get(0).url);
                qualityButton.setText(FragmentUtils.activityOf(this).getResources().getString(R.string.video_quality_auto_short));
                break;
            case TvHD:
                if (mediaItem.hd) {
                    for (int i = 0; i < streamQualities.size(); i++) {
                        if (streamQualities.get(i).profile.equals("fn_hd_profile1")) {
                            adPlayer.changeStream(streamQualities.get(i).url);
                            qualityButton.setText(FragmentUtils.activityOf(this).getResources().getString(R.string.video_quality_tv_hd_short));
                        }
                    }
                } else {
                    for (int i = 0; i < streamQualities.size(); i++) {
                        if (streamQualities.get(i).profile.equals("fn_sd_profile1")) {
                            adPlayer.changeStream(streamQualities.get(i).url);
                            qualityButton.setText(FragmentUtils.activityOf(this).getResources().getString(R.string.video_quality_high_short));
                        }
                    }
                }
                break;
            case High:
                for (int i = 0; i < streamQualities.size(); i++) {
                    if (streamQualities.get(i).profile.equals("fn_sd_profile1")) {
                        adPlayer.changeStream(streamQualities.get(i).url);
                        qualityButton.setText(FragmentUtils.activityOf(this).getResources().getString(R.string.video_quality_high_short));
                    }
                }
                break;
            case Medium:
                for (int i = 0; i < streamQualities.size(); i++) {
                    if (streamQualities.get(i).profile.equals("fn_sd_profile3")) {
                        adPlayer.changeStream(streamQualities.get(i).url);
                        qualityButton.setText(FragmentUtils.activityOf(this).getResources().getString(R.string.video_quality_medium_short));
                    }
                }
                break;
            case Low:
                for (int i = 0; i < streamQualities.size(); i++) {
                    if (streamQualities.get(i).profile.equals("fn_sd_profile5")) {
                        adPlayer.changeStream(streamQualities.get(i).url);
                        qualityButton.setText(FragmentUtils.activityOf(this).getResources().getString(R.string.video_quality_low_short));
                    }
                }
                break;
        }
    }

    /**
     * Saves the current brightness and mode for onDestroy, switches to manual mode before gestures
     * change the brightness, and starts currentBrightness from the system value capped at 255. A
     * missing setting is only printed.
     */
    private void initBrightness() {
        contentResolver = FragmentUtils.activityOf(this).getContentResolver();
        window = FragmentUtils.activityOf(this).getWindow();
        try {
            savedBrightness = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
            savedBrightnessMode = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            currentBrightness = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
            if (currentBrightness > 255) {
                currentBrightness = 255;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            snfe.printStackTrace();
        }
    }

    /**
     * Action codes 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE. Every event
     * is consumed, and nothing happens while locked.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!locked) {
            switch (event.getAction()) {
                // Down anchors the swipe and toggles the controls: visible ones fade out, hidden
                // ones are shown.
                case 0:
                    touchStartY = event.getY();
                    if (controlsVisible) {
                        Log.e(TAG, "hideMediaControls: ");
                        mediaController.setVisibility(View.INVISIBLE);
                        topBar.setVisibility(View.INVISIBLE);
                        playPauseButton.setVisibility(View.GONE);
                        startControlsAnimation(fadeOutAnimation);
                        controlsVisible = false;
                        hideControlsHandler = null;
                        break;
                    }
                    Log.e(TAG, "onTouch: MediaControls");
                    showMediaControls();
                    break;
                // Up clears the anchor, hides the volume and brightness panel and brings the
                // controls back if they are hidden.
                case 1:
                    touchStartY = 0;
                    brightnessVolumeLayout.setVisibility(View.GONE);
                    if (!controlsVisible) {
                        cancelControlsAnimation();
                        Log.e(TAG, "onTouch: MediaControls2");
                        showMediaControls();
                        break;
                    }
                    break;
                case 2:
                    // A move more than 100 px from the anchor changes one step, then the anchor
                    // moves to the current point, so each further step needs another 100 px. The
                    // right half changes volume and the left half brightness; moving up (smaller
                    // y) raises the value.
                    if (Math.abs(event.getY() - touchStartY) > 100) {
                        cancelControlsAnimation();
                        mediaController.setVisibility(View.INVISIBLE);
                        seekBar.setVisibility(View.GONE);
                        topBar.setVisibility(View.INVISIBLE);
                        playPauseButton.setVisibility(View.GONE);
                        brightnessVolumeLayout.setVisibility(View.VISIBLE);
                        if (event.getX() > view.getWidth() / 2) {
                            brightnessVolumeImage.setImageDrawable(resources.getDrawable(R.drawable.volumeup));
                            if (event.getY() <= touchStartY) {
                                // Clamped to maxVolume; the value is written even when unchanged
                                // so the panel shows it.
                                if (currentVolume < maxVolume) {
                                    currentVolume++;
                                    brightnessVolumeText.setText(currentVolume + "");
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                } else {
                                    brightnessVolumeText.setText(currentVolume + "");
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                                touchStartY = event.getY();
                                break;
                            } else if (currentVolume > 0) {
                                currentVolume--;
                                brightnessVolumeText.setText(currentVolume + "");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            } else {
                                brightnessVolumeText.setText(currentVolume + "");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                            touchStartY = event.getY();
                            break;
                        }
                        brightnessVolumeImage.setImageDrawable(resources.getDrawable(R.drawable.brightness));
                        if (event.getY() <= touchStartY) {
                            // Brightness moves in steps of 16 and the panel shows value / 16: from
                            // 224 one step up gives 240 and shows 15, and at 240 or more it stays.
                            // Going down, below 16 the screen is set to 0 while currentBrightness
                            // keeps its value.
                            if (currentBrightness < 240) {
                                currentBrightness += 16;
                                brightnessVolumeText.setText((currentBrightness / 16) + "");
                                setScreenBrightness(currentBrightness);
                            } else {
                                brightnessVolumeText.setText((currentBrightness / 16) + "");
                                setScreenBrightness(currentBrightness);
                            }
                            touchStartY = event.getY();
                            break;
                        } else if (currentBrightness >= 16) {
                            currentBrightness -= 16;
                            brightnessVolumeText.setText((currentBrightness / 16) + "");
                            setScreenBrightness(currentBrightness);
                        } else {
                            brightnessVolumeText.setText((currentBrightness / 16) + "");
                            setScreenBrightness(0);
                        }
                        touchStartY = event.getY();
                        break;
                    }
                    // Short moves only cancel the fade.
                    cancelControlsAnimation();
                    break;
            }
        }
        return true;
    }

    /**
     * Shows the full controls and, when no hide is pending, posts one that fades them after five
     * seconds unless the lock is on; when it runs it clears controlsVisible and the handler either
     * way.
     */
    private void showMediaControls() {
        Log.e(TAG, "showMediaControls:1 ");
        if (!locked) {
            mediaController.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            controlsVisible = true;
            if (hideControlsHandler == null) {
                hideControlsHandler = new Handler();
                Runnable timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!locked) {
                            mediaController.setVisibility(View.INVISIBLE);
                            topBar.setVisibility(View.INVISIBLE);
                            Log.e(TAG, "showMediaControls:2 ");
                            playPauseButton.setVisibility(View.GONE);
                            startControlsAnimation(fadeOutAnimation);
                        }
                        controlsVisible = false;
                        hideControlsHandler = null;
                    }
                };
                hideControlsHandler.postDelayed(timerRunnable, 5000);
            }
        }
    }

    private void cancelControlsAnimation() {
        mediaController.clearAnimation();
        topBar.clearAnimation();
        playPauseButton.clearAnimation();
    }

    /**
     * One Animation instance runs on all three views; clearing first restarts it from the
     * beginning.
     */
    private void startControlsAnimation(Animation animation) {
        cancelControlsAnimation();
        mediaController.startAnimation(animation);
        topBar.startAnimation(animation);
        playPauseButton.startAnimation(animation);
    }

    private void dismissContinueDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("continuePlayingDialog");
        if (dialog != null) {
            dialog.dismiss();
            // Runs the pending dismissal at once so the dialog is gone before setupPlayer runs.
            getFragmentManager().executePendingTransactions();
        }
    }

    private void dismissDownloadDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("downloadVideoDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onPositiveDismiss(String tag) {

        // Resume: start the player at the stored position, in milliseconds for resumePosition.
        if ("continuePlayingDialog".equals(tag)) {
            com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Resumed"));
            dismissContinueDialog();
            resumeFromSaved = true;
            resumePosition = mediaItem.position * 1000;
            setupPlayer();
        } else if ("downloadVideoDialog".equals(tag)) {

            // Positive on the network question means download over any network.
            dismissDownloadDialog();
            startDownloadTask(false, downloadUrl);
        } else if ("deleteItemConfirmationDialog".equals(tag)) {
            // Delete: a regular file is deleted and a missing file counts as deleted; in both
            // cases the Saved record is passed to recordAction and the icon reset. A failed delete
            // only shows a toast.
            File file = mediaItem.getFile(FragmentUtils.appOf(this));
            if (file.isFile() && !file.isDirectory()) {
                if (file.delete()) {
                    Toast.makeText(FragmentUtils.appOf(this),
                            FragmentUtils.activityOf(this).getResources().getString(R.string.download_delete_file_success), Toast.LENGTH_SHORT).show();
                    if (downloadRecord != null) {
                        userActionLogger.recordAction(downloadRecord);
                        downloadButton.setImageResource(R.drawable.download);
                    }
                } else {
                    Toast.makeText(FragmentUtils.appOf(this), FragmentUtils.activityOf(this).getResources().getString(R.string.download_delete_file_failed), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FragmentUtils.appOf(this),
                        FragmentUtils.activityOf(this).getResources().getString(R.string.download_delete_file_success), Toast.LENGTH_SHORT).show();
                if (downloadRecord != null) {
                    userActionLogger.recordAction(downloadRecord);
                    downloadButton.setImageResource(R.drawable.download);
                }

            }
            if (file.isDirectory()) {
                file.delete();
            }
            dismissDeleteDialog();
        } else if ("cancelDownloadConfirmationDialog".equals(tag)) {
            // Cancel: records not of BY_TIMESTAMP kind go straight to CancelDownloadService;
            // BY_TIMESTAMP records use their timestamp as the DownloadManager id and cancel only a
            // running, pending or paused download.
            if (downloadRecord != null) {
                if (downloadRecord.getSavedKind() != SavedItem.SavedKind.BY_TIMESTAMP) {
                    Intent intent = new Intent(FragmentUtils.activityOf(this), CancelDownloadService.class);
                    intent.putExtra("downloadId", downloadRecord.timestamp);
                    intent.putExtra("notificationId", downloadRecord.contentId);
                    FragmentUtils.activityOf(this).startService(intent);
                } else {
                    int status = queryDownloadStatus(downloadRecord.timestamp);
                    if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_PAUSED) {
                        Intent intent = new Intent(FragmentUtils.activityOf(this), CancelDownloadService.class);
                        intent.putExtra("downloadId", downloadRecord.timestamp);
                        intent.putExtra("notificationId", downloadRecord.contentId);
                        FragmentUtils.activityOf(this).startService(intent);
                        Toast.makeText(FragmentUtils.appOf(this), FragmentUtils.resourcesOf(this).getString(R.string.cancel_download_file_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FragmentUtils.appOf(this), FragmentUtils.resourcesOf(this).getString(R.string.cancel_download_file_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            dismissCancelDialog();
        } else if ("streamUsingDialog".equals(tag)) {
            // Positive on the streaming question declines and closes the activity.
            dismissStreamDialog();
            FragmentUtils.activityOf(this).finish();
        } else if ("downloadUsingConfirmationDialog".equals(tag)) {
            // Positive on the download-network confirmation declines; no download starts.
            dismissDownloadConfirmDialog();
        }
    }

    @Override
    public final void onPositiveClick(String tag, int requestCode) {
    }

    @Override
    public final void onNegativeDismiss(String tag) {

        if ("continuePlayingDialog".equals(tag)) {

            // Restart from the beginning and pass the old Resume record to recordAction.
            dismissContinueDialog();
            resumeFromSaved = false;
            setupPlayer();

            userActionLogger.recordAction(resumeRecord);
        } else if ("downloadVideoDialog".equals(tag)) {

            // Negative on the network question limits the download to Wi-Fi.
            dismissDownloadDialog();
            startDownloadTask(true, downloadUrl);
        } else if ("deleteItemConfirmationDialog".equals(tag)) {
            dismissDeleteDialog();
        } else if ("cancelDownloadConfirmationDialog".equals(tag)) {
            dismissCancelDialog();
        } else if ("unknownErrorDialog".equals(tag)) {
            FragmentUtils.activityOf(this).finish();
        } else if ("streamUsingDialog".equals(tag)) {
            // Negative on the streaming question accepts and goes on to the resume check.
            dismissStreamDialog();
        } else if ("downloadUsingConfirmationDialog".equals(tag)) {
            // Accepting the confirmation proceeds with the download, limited to Wi-Fi unless the
            // current connection is mobile.
            dismissDownloadConfirmDialog();
            if (networkType == ConnectionType.MOBILE) {
                checkDownloadNetwork(pendingStartSeconds, false);
            } else {
                checkDownloadNetwork(pendingStartSeconds, true);
            }
        }
    }

    @Override
    public final void onNegativeClick(String tag, int requestCode) {
    }

    /**
     * owners[1] names the task class; for the detail tasks owners[0] is a success Boolean and
     * owners[2] the file id. Results after the fragment is detached are ignored.
     */
    @Override
    public final void onTaskResult(Object[] owners) {
        if (!isAdded()) {
            return;
        }
        // The next item is picked from the parent's related list at nextVideoIndex, as in
        // onCreate.
        MediaItem parent = (MediaItem) getArguments().getSerializable("record");
        if (owners[1].toString().equals(UpdateTask.class.getSimpleName()) ||
                owners[1].toString().equals(ConfirmTask.class.getSimpleName())) {
            if (parent != null) {
                if (parent.getRelated().size() > 0 && nextVideoIndex < parent.getRelated().size()) {
                    nextRecord = parent.getRelated().get(nextVideoIndex);
                    nextStarted = false;
                    showDetailsFragment(nextRecord);
                }
            }
        } else if (owners[1].toString().equals(CreateUserTask.class.getSimpleName())) {
            // The DASH player starts once user creation has produced an id.
            if (dataManager.hasUserId()) {
                setupDashPlayer(mediaItem, rootView, dataManager);
            }
        } else if (owners[0] instanceof Boolean && (Boolean) owners[0]) {
            // Success for a detail request: the id leaves the in-flight list. For the first
            // direct-play item the activity receives its details and the download button is
            // refreshed.
            watchedIds.remove(owners[2]);
            if (playDirect && nextVideoIndex == 0) {
                if (mediaItem.getFileId() == ((Integer) owners[2]).intValue()) {
                    ((VideoPlayerActivity) FragmentUtils.activityOf(this)).onDetailsLoaded(mediaItem);
                    ((VideoPlayerActivity) FragmentUtils.activityOf(this)).playerFragment = true;
                }
                if (downloadRecord != null) {
                    if (downloadRecord.ready && downloadRecord.action) {
                        qualityButton.setVisibility(View.VISIBLE);
                        if (mediaItem.isPlayable()) {
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadButton.setImageResource(R.drawable.downloaded_details);
                        }
                    } else {
                        downloadButton.setOnClickListener(this);
                    }
                } else {
                    downloadButton.setImageResource(R.drawable.download);
                    downloadButton.setOnClickListener(this);

                }
            }
            if (playbackController != null) {
                playbackController.setQualityVisible(true);
            }
            // A queued item with a stream URL is skipped when it is premium without ad-free access
            // or of VIEW_TYPE_4; the following related item is queued and fetched instead. A
            // queued item still lacking a URL gets one more detail request.
            if (nextRecord != null) {
                if (nextRecord.getStreamUrl() != null) {
                    if ((nextRecord.isPremium() && !nextRecord.isAdFree()) || nextRecord.episode == MediaItem.VIEW_TYPE_4) {
                        nextVideoIndex++;
                        nextRecord = null;
                        if (parent != null) {
                            if (parent.getRelated().size() >= 0 && nextVideoIndex < parent.getRelated().size()) {
                                nextRecord = parent.getRelated().get(nextVideoIndex);
                                nextStarted = false;
                                showDetailsFragment(nextRecord);
                            }
                        }
                    }
                } else if (!nextStarted) {
                    showDetailsFragment(nextRecord);
                    nextStarted = true;
                }
            }
        } else {
            // Failure: the id leaves the in-flight list and the queued item is requested once
            // more.
            watchedIds.remove(owners[2]);
            if (nextRecord != null && !nextStarted) {
                showDetailsFragment(nextRecord);
                nextStarted = true;
            }
        }
    }

    public final void onEventDone(boolean resultOk) {
    }

    /**
     * Removes any old file, then decides how to start. The size text's first space-separated token
     * is parsed, so "30.5 x" gives 30.5; a non-numeric token throws NumberFormatException. An
     * empty URL does nothing further.
     */
    public final void startDownloadWithQuality(String url, String bitrate) {
        File file = mediaItem.getFile(FragmentUtils.appOf(this));
        if (file.exists()) {
            file.delete();
        }
        if (!url.equals("")) {
            String[] bitrates = bitrate.split(" ");
            Settings2 settings = UserPrefs.getInstance(FragmentUtils.appOf(this)).settings;
            boolean wifiOnly = settings.isDownloadUsingWifi();
            boolean mobileData = settings.isDownloadUsingDatapack();
            pendingStartSeconds = Float.parseFloat(bitrates[0]);
            downloadUrl = url;
            // Both networks allowed: straight to the size check. Wi-Fi only: go on when not on
            // mobile, otherwise ask about mobile data. Mobile only: ask when on Wi-Fi, otherwise
            // go on. Neither: ask about whichever network is current. networkType is the snapshot
            // from onCreateView or the last quality click.
            if (wifiOnly && mobileData) {
                checkDownloadNetwork(pendingStartSeconds, false);
            } else {
                if (wifiOnly) {
                    if (networkType != ConnectionType.MOBILE) {
                        checkDownloadNetwork(pendingStartSeconds, true);
                        return;
                    }
                } else {
                    if (mobileData) {
                        if (networkType == ConnectionType.WIFI) {
                            AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                                    resources.getString(R.string.downloading_using_wifi),
                                    resources.getString(R.string.no),
                                    resources.getString(R.string.yes), false).show(getFragmentManager(), "downloadUsingConfirmationDialog");
                            return;
                        }
                        checkDownloadNetwork(pendingStartSeconds, false);
                        return;
                    }
                    if (networkType == ConnectionType.WIFI) {
                        AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                                resources.getString(R.string.downloading_using_wifi),
                                resources.getString(R.string.no),
                                resources.getString(R.string.yes), false).show(getFragmentManager(), "downloadUsingConfirmationDialog");
                        return;
                    }
                }
                AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                        resources.getString(R.string.downloading_using_mobile_data),
                        resources.getString(R.string.no),
                        resources.getString(R.string.yes), false).show(getFragmentManager(), "downloadUsingConfirmationDialog");
            }
        }
    }

    /**
     * The first argument is the number parsed in startDownloadWithQuality. Above 25 while not on
     * Wi-Fi the user picks the network; otherwise the download starts with the given Wi-Fi
     * restriction. 30 on mobile asks, 20 starts at once.
     */
    public final void checkDownloadNetwork(float durationPerQuality, boolean allowed) {
        if (durationPerQuality > 25 && NetworkUtils.getConnectionType(FragmentUtils.appOf(this)) != ConnectionType.WIFI) {
            AlertDialogFragment.newInstance(this, mediaItem.getDescription(),
                    resources.getString(R.string.download_video_msg),
                    resources.getString(R.string.download_on_mobile_network),
                    resources.getString(R.string.download_on_wifi_network), false).show(getFragmentManager(), "downloadVideoDialog");
        } else {
            startDownloadTask(allowed, downloadUrl);
        }
    }

    /**
     * Logs the play-next action, then shows the Vmax ad if one was built, or an interstitial for
     * items with ads. When an ad is shown this method returns and playback is left to the ad-close
     * callbacks; otherwise onClosed resumes at once.
     */
    final void playNextOrExit() {
        userActionLogger.recordPlayNext(mediaItem);
        if (adRequest != null) {
            adShown = adRequest.show(this);
            if (adShown) {
                return;
            }
        } else if (!mediaItem.isAdFree() && (mediaItem.interstitialAd != MediaItem.AdType.NoAd || mediaItem.videoAd != MediaItem.AdType.NoAd)) {

            if (FragmentUtils.appOf(this).dbHelper.showInterstitial(this,
                    mediaItem.videoAd == MediaItem.AdType.NoAd)) {
                return;
            }
        }
        onClosed();
    }

    /**
     * Two download paths. With DASH controls, DownloadManager fetches the controls' video URL into
     * the app's Movies folder as fileId.mp4 with its notification hidden, the enqueue id goes to
     * recordSave and a progress service is started; any exception is only printed. Otherwise the
     * app's DownloadTask for this item runs and is followed through local broadcasts.
     */
    private void startDownloadTask(boolean wifiOnly, String url) {
        if (playbackController != null) {
            VideoControlsView controls = playbackController;
            Toast.makeText(controls.activity.getApplicationContext(),
                    controls.activity.getResources().getString(R.string.download_started), Toast.LENGTH_SHORT).show();
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(controls.videoUrl));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDescription(FragmentUtils.resourcesOf(controls.presenter)
                        .getString(R.string.download) + " " + controls.videoItem.getDescription());
                request.setTitle(FragmentUtils.resourcesOf(controls.presenter)
                        .getString(R.string.cinefun_download));
                request.setDestinationInExternalFilesDir(FragmentUtils.appOf(controls.presenter), Environment.DIRECTORY_MOVIES,
                        controls.videoItem.getFileId() + ".mp4");
                if (wifiOnly) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                }
                long enqueue = controls.downloadManager.enqueue(request);
                controls.presenter.downloadRecord = controls.adTracker.recordSave(controls.videoItem, enqueue,
                        controls.selectedQualityName, controls.selectedQualityLabel, controls.videoUrl, false);
                dataManager.setDownloadCount(dataManager.getDownloadCount() + 1);
                Intent intent = new Intent(FragmentUtils.activityOf(controls.presenter), DownloadProgressService.class);
                intent.putExtra("contentID", controls.videoItem.getFileId());
                FragmentUtils.activityOf(controls.presenter).startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(FragmentUtils.appOf(this), resources.getString(R.string.download_started), Toast.LENGTH_SHORT).show();
            new Intent(FragmentUtils.appOf(this), CancelDownloadService.class);
            registerDownloadReceiver();
            DownloadTask downloadTask = FragmentUtils.appOf(this).getDownloadTask(mediaItem.getFileId());
            dataManager.setDownloadCount(dataManager.getDownloadCount() + 1);
            // The record is saved with id 0 before the task starts. With wifiOnly the task starts
            // only if Wi-Fi is connected now; off Wi-Fi it is not started here.
            downloadRecord = userActionLogger.recordSave(mediaItem, 0L, downloadQualityName, downloadQualityBitrate, url, wifiOnly);
            if (wifiOnly) {
                if (NetworkUtils.getConnectionType(FragmentUtils.appOf(this)) == ConnectionType.WIFI) {
                    downloadListener =
                            new DownloadProgressListener(mediaItem, FragmentUtils.appOf(this), downloadRecord, downloadTask);
                    downloadTask.progressListener = downloadListener;
                    AsyncTaskRunner.executeTask(downloadTask, new String[]{url});
                }
            } else {
                downloadListener =
                        new DownloadProgressListener(mediaItem, FragmentUtils.appOf(this), downloadRecord, downloadTask);
                downloadTask.progressListener = downloadListener;
                AsyncTaskRunner.executeTask(downloadTask, new String[]{url});
            }
        }
    }

    /**
     * Acts only after registerDownloadReceiver; clearing both fields lets a later call register
     * afresh.
     */
    private void unregisterDownloadReceiver() {
        if (downloadFilter != null && downloadReceiver != null) {
            try {
                broadcastManager.unregisterReceiver(downloadReceiver);
                downloadFilter = null;
                downloadReceiver = null;
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    /**
     * Returns the DownloadManager status for an id, or -1 when no row matches; the cursor is
     * closed in every case.
     */
    private int queryDownloadStatus(long id) {
        DownloadManager downloadManager = (DownloadManager) FragmentUtils.activityOf(this).getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            c.close();
        }
        return -1;
    }

    private void dismissDeleteDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void dismissCancelDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("cancelDownloadConfirmationDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each call creates a new handler and posts a 15-second warning that cancelSlowConnectionTimer
     * removes. With no connection the host activity reports the error instead.
     */
    public final void startSlowConnectionTimer() {
        if (networkType != ConnectionType.NOT_CONNECTED) {
            slowConnectionHandler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The toast is skipped if cancel cleared the field first.
                    if (slowConnectionHandler != null) {
                        Toast.makeText(FragmentUtils.appOf(VideoPlayerFragment.this), resources.getString(R.string.network_call_slow_connection_message), Toast
                                .LENGTH_SHORT).show();
                    }
                    cancelSlowConnectionTimer();
                }
            };
            slowConnectionHandler.postDelayed(runnable, 15000);
        } else {
            ((HostActivity) FragmentUtils.activityOf(this)).onError("");
        }
    }

    public final void cancelSlowConnectionTimer() {
        if (slowConnectionHandler != null) {
            // removeCallbacksAndMessages(null) drops everything pending on that handler.
            slowConnectionHandler.removeCallbacksAndMessages(null);
            slowConnectionHandler = null;
        }
    }

    /**
     * Its only button finishes the activity through onNegativeDismiss.
     */
    public final void showUnknownError() {
        Resources res = FragmentUtils.activityOf(this).getResources();
        AlertDialogFragment.newInstance(this,
                res.getString(R.string.dialog_error_title),
                res.getString(R.string.dialog_error_msg),
                null, res.getString(R.string.ok), true).show(getFragmentManager(), "unknownErrorDialog");
    }

    /**
     * Acts only on BY_TIMESTAMP records. An offline download is followed through broadcasts and,
     * if its app task has finished without being paused, a fresh task replaces it and restarts
     * with downloadRecord.quality as the argument. Otherwise the icon shows finished or not.
     */
    private void syncDownloadState() {
        if (downloadRecord != null && downloadRecord.getSavedKind() == SavedItem.SavedKind.BY_TIMESTAMP) {
            if (downloadRecord.offline) {
                registerDownloadReceiver();
                if (FragmentUtils.appOf(this).getDownloadTask(mediaItem.getFileId()).getStatus() == AsyncTask.Status.FINISHED
                        && !downloadRecord.paused) {
                    FragmentUtils.appOf(this).removeDownloadTask(mediaItem.getFileId());
                    DownloadTask downloadTask = FragmentUtils.appOf(this).getDownloadTask(mediaItem.getFileId());
                    downloadListener =
                            new DownloadProgressListener(mediaItem, FragmentUtils.appOf(this), downloadRecord, downloadTask);
                    downloadTask.progressListener = downloadListener;
                    AsyncTaskRunner.executeTask(downloadTask, new String[]{downloadRecord.quality});
                }
            } else if (downloadRecord.ready && downloadRecord.action) {
                downloadButton.setImageResource(R.drawable.downloaded_details);
            } else {
                downloadButton.setImageResource(R.drawable.download);
            }
        }
    }

    /**
     * Switches the strip to a 0–1000 scale, so 500 shows half; it stays on that scale until
     * setMax(100) is called again.
     */
    public final void setSeekProgress(final int percentage) {
        seekBar.setMax(1000);
        seekBar.setProgress(percentage);
    }

    public final void showSeekBar() {
        seekBar.setVisibility(View.VISIBLE);
    }

    public final void hideSeekBar() {
        seekBar.setVisibility(View.GONE);
    }

    /**
     * After the consent dialog closes, the resume check runs for a first-time view.
     */
    private void dismissStreamDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("streamUsingDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
        if (resumeOnStart) {
            checkResumeDialog();
        }
    }

    private void dismissDownloadConfirmDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("downloadUsingConfirmationDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Chains only to a queued item that has a stream URL and is of type 0, 2, 6 or 7: a new
     * instance gets the same parent, this item as lastPlayedRecord and nextVideoIndex + 1, and
     * replaces this one. At index 2 the new instance plays related[2] and queues related[3].
     * Otherwise the player closes with the current item.
     */
    public final void playNextVideo() {
        if (nextRecord != null && nextRecord.getStreamUrl() != null) {
            if (nextRecord.episode == MediaItem.VIEW_TYPE_2 || nextRecord.episode == MediaItem.VIEW_TYPE_0 ||
                    nextRecord.episode == MediaItem.VIEW_TYPE_6 || nextRecord.episode == MediaItem.VIEW_TYPE_7) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("record", getArguments().getSerializable("record"));
                bundle.putSerializable("lastPlayedRecord", mediaItem);
                bundle.putInt("nextVideoIndex", nextVideoIndex + 1);
                bundle.putBoolean("isPlaydirect", playDirect);
                VideoPlayerFragment fragment = new VideoPlayerFragment();
                fragment.setArguments(bundle);
                ((VideoPlayerActivity) FragmentUtils.activityOf(this)).replaceFragment(R.id.fragmentContainer,
                        fragment, VideoPlayerFragment.class.getSimpleName(), false);
                return;
            }
            ((VideoPlayerActivity) FragmentUtils.activityOf(this)).closePlayer(mediaItem);
            return;
        }
        ((VideoPlayerActivity) FragmentUtils.activityOf(this)).closePlayer(mediaItem);
    }

    @Override
    public final void onClosed() {
        nextVideoLayout.setVisibility(View.GONE);
        if (mediaItem.episode == MediaItem.VIEW_TYPE_7) {
            jwPlayerView.play();
        } else {
            videoPlayer.start();
        }
        locked = false;
        lockIcon.setVisibility(View.VISIBLE);
        customRelativeLayout.setIsPlayerSaranyu(true);
    }

    /**
     * From API 23 writing system settings needs the user's approval, so the system screen opens
     * and onResume captures brightness once access is granted; earlier versions capture it now.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.System.canWrite(FragmentUtils.activityOf(this))) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + FragmentUtils.activityOf(this).getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            initBrightness();
        }
    }

    /**
     * Below API 23 there is no runtime grant, so writing counts as allowed.
     */
    public final boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.provider.Settings.System.canWrite(FragmentUtils.activityOf(this));
        } else {
            return true;
        }
    }

    /**
     * Public listener for ad closed events
     */
    @Override
    public final void onClosed(boolean playSecondAd) {
        // After an ad closes, an interstitial is tried unless playSecondAd is set or the item has
        // no interstitial; if none is shown, playback resumes.
        if (!playSecondAd && mediaItem.interstitialAd != MediaItem.AdType.NoAd) {
            if (FragmentUtils.appOf(this).dbHelper.showInterstitial(
                    this, true)) {
                return;
            }
        }
        onClosed();
    }

    /**
     * Creates the manager, filter and receiver once and registers for local "download" broadcasts
     * with the default category.
     */
    private void registerDownloadReceiver() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(FragmentUtils.activityOf(this));
        }
        if (downloadFilter == null) {
            downloadFilter = new IntentFilter("download");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }
        broadcastManager.registerReceiver(downloadReceiver, downloadFilter);
    }

    /**
     * Only logs; JW chaining happens on playlist completion.
     */
    @Override
    public void onComplete() {
        Log.e(TAG, "onComplete: ");
    }

    @Override
    public void onPlaylistComplete() {
        // The end of the JW playlist hides the big button and chains to the next item.
        playPauseButton.setVisibility(View.GONE);
        playNextVideo();
    }

    /**
     * Switches to the frame behind the JW view and shows play icons. An "Unable to connect"
     * failure goes to the host's error and retry views; any other failure opens the error dialog.
     */
    @Override
    public void onError(com.longtailvideo.jwplayer.ads.ParseFailure failure) {
        Log.e(TAG, "onError: ");
        pauseButton.setImageDrawable(resources.getDrawable(R.drawable.play));
        playPauseButton.setImageResource(R.drawable.play_big);
        jwPlayerView.setVisibility(View.GONE);
        jwPlayerFrame.setVisibility(View.VISIBLE);
        jwPlayerView.pause();
        if (failure.message.contains("Unable to connect")) {
            HostActivity activity = (HostActivity) FragmentUtils.activityOf(this);
            activity.onError("");
            activity.showRetry();
            return;
        }
        showUnknownError();
    }

    @Override
    public void onSetupError(String message) {
        Log.e(TAG, "onSetupError: " + message);
    }

    /**
     * Formats milliseconds as H:MM:SS when there are hours, otherwise MM:SS: 3725000 gives
     * "1:02:05" and 125000 gives "02:05". The shared buffer is reset first because Formatter
     * appends.
     */
    private String formatTimeInline(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        timeBuilder.setLength(0);
        return hours > 0
                ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Reacts only while a Saved record exists, using its timestamp as the download id. A matching
     * "downloadAppId" extra triggers a DownloadManager status check (success shows the downloaded
     * icon, failure the download icon); a "progressCode" extra at PlayerBase.PROGRESS_CODE with
     * 100% marks completion; any other broadcast resets the button. Each final state unregisters
     * the receiver.
     */
    public final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (downloadRecord != null) {
                downloadId = downloadRecord.timestamp;
                if (intent.hasExtra("downloadAppId")) {
                    if (downloadId == intent.getLongExtra("downloadAppId", 0L)) {
                        switch (queryDownloadStatus(downloadId)) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                downloadButton.setImageResource(R.drawable.downloaded_details);
                                unregisterDownloadReceiver();
                                break;
                            case DownloadManager.STATUS_FAILED:
                                downloadButton.setImageResource(R.drawable.download);
                                downloadButton.setOnClickListener(VideoPlayerFragment.this);
                                unregisterDownloadReceiver();
                                break;
                            default:
                                break;
                        }
                    }
                } else if (intent.hasExtra("progressCode")) {
                    int progressCode = intent.getIntExtra("progressCode", 0);
                    downloadPercent = intent.getIntExtra("downloadProgress", 0);
                    if (progressCode == PlayerBase.PROGRESS_CODE && downloadPercent == 100) {
                        downloadButton.setImageResource(R.drawable.downloaded_details);
                        unregisterDownloadReceiver();
                    }
                } else {
                    downloadButton.setImageResource(R.drawable.download);
                    downloadButton.setOnClickListener(VideoPlayerFragment.this);
                    unregisterDownloadReceiver();
                }
            }
        }
    }

    /**
     * Refreshes currentVolume on any observed settings change so swipes continue from the real
     * system volume.
     */
    public final class VolumeObserver extends ContentObserver {
        Context context;
        int previousVolume;

        public VolumeObserver(Context c, Handler handler) {
            super(handler);
            context = c;
            previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public final boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }
}
