/*
 * Drives the on-screen controls for the shared VideoPlayer singleton. createView inflates the
 * overlay, wires its buttons to onClick and, when auto-play mode is set, starts a ten-second
 * next-video countdown that ends in playNext and then onClosed, which resumes playback. Player
 * callbacks update the time labels, start a once-per-second progress poller and build the quality
 * picker from the stream's bitrate list. Touches toggle the controls, and vertical drags change
 * music volume on the right half and screen brightness on the left. The locked flag, the quality
 * field and two Handlers are shared state across these paths; createView must run first because it
 * assigns the views the other methods use, and release stops the poller and unregisters the volume
 * observer.
 */
package com.solnoto.chillx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.fragment.VideoPlayerFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.OrientationHelper;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.tf.android.dash.library.BitrateList;
import com.tf.android.dash.library.PlayerEventListener;
import com.tf.android.dash.library.QualityListener;
import com.tf.android.dash.library.VideoPlayer;
import com.tf.android.player.PlayerComponent;

import java.util.Formatter;
import java.util.Locale;

/**
 * One object receives both user input (clicks, touches, seek bar) and player, quality and ad-close
 * callbacks, so every path shares the same fields; no view exists until createView has run.
 */
public class VideoControlsView implements View.OnClickListener, View.OnTouchListener, InterstitialAdManager.AdClosedListener,
        VmaxAdWrapper.CloseListener, PlayerComponent, QualityListener, PlayerEventListener {
    public static final String TAG = VideoControlsView.class.getSimpleName();
    /**
     * Leading number of the chosen quality's size text, parsed in requestDownload and handed to
     * presenter.checkDownloadNetwork.
     */
    private float startTime;
    private RelativeLayout nextVideoLayout;
    private TextView cancelText;
    private TextView nextTitleText;
    /**
     * Filled from 0 to 100 by the countdown's onTick as the ten seconds run out.
     */
    DonutProgress countdownProgress;
    private ImageView nextPlayButton;
    private FrameLayout controllerLayout;
    ImageView playPauseButton;
    /**
     * Fragment that owns the separate seek bar, the slow-connection timer, the download record and
     * the download network checks this class calls into.
     */
    public VideoPlayerFragment presenter;
    public Activity activity;

    /**
     * Auto-play flag from the constructor; any nonzero value makes createView start the next-video
     * countdown unless the presenter is in the background.
     */
    private final int mode;
    public MediaItem videoItem;
    /**
     * Item handed to closePlayer when the user cancels the countdown.
     */
    private MediaItem nextItem;
    private CustomRelativeLayout parentLayout;
    private RelativeLayout mediaControllerLayout;
    private RelativeLayout topBarLayout;
    private RelativeLayout brightnessVolumeLayout;
    private ImageView brightnessVolumeImage;

    private ImageView backArrow;
    private ImageView pauseButton;
    private ImageView lockButton;
    private ImageView downloadButton;
    private TextView qualityText;
    private ImageView fullscreenButton;
    private ImageView unlockButton;
    private TextView brightnessVolumeText;
    private TextView durationText;
    private TextView currentTimeText;
    private VmaxAdWrapper interstitialAd;
    private SeekBar seekBar;

    //  For specifying the drag distance for the volume and the brightness
    private float touchStartY = 0;
    /**
     * True while the overlay is visible; showControls sets it, while ACTION_DOWN, a long drag and
     * the auto-hide task clear it.
     */
    private boolean controlsShown = false;
    private Animation fadeOutAnimation = null;
    /**
     * Reused buffer for formatTime; the Formatter below appends into it, so formatTime empties it
     * before each use.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    /**
     * Ensures presenter.playNextVideo is called only once, the first time progress reaches exactly
     * 5 percent.
     */
    private boolean fifthStepReported;
    /**
     * Non-null while the self-rescheduling progress poller exists; onProgressPercent creates it
     * only when null and release clears it.
     */
    private Handler progressHandler;
    /**
     * Non-null while a five-second auto-hide task is pending; showControls posts a new task only
     * when this is null.
     */
    private Handler hideHandler;
    private CountDownTimer nextTimer;
    /**
     * Current streaming quality; showQualityDialog may lower it when too few bitrates exist, and
     * showDownloadQualityDialog may reset it to Auto on slow networks.
     */
    private Settings2.StreamingQuality quality;
    /**
     * Bitrates reported by the player in onQualitiesLoaded; quality levels pick entries counted
     * back from the end of this array.
     */
    private int[] streamBitrates;
    /**
     * While true, onTouch consumes every event and showControls does nothing; set by the lock
     * button and by the countdown, cleared by unlock and onClosed.
     */
    private boolean locked;
    private boolean adShown;

    /**
     * Set when bitrates arrive before the item's quality list exists, so setQualityVisible can
     * build the quality dialog later.
     */
    private boolean qualityPending;

    /**
     * Upper bound for volume steps, read once from the music stream in createView.
     */
    private int maxVolume;
    /**
     * Volume level the drag gesture steps from; VolumeObserver refreshes it when the system volume
     * changes elsewhere.
     */
    private int currentVolume;
    /**
     * Brightness on the 0 to 255 scale, read in createView and moved in steps of 16 by drags on
     * the left half.
     */
    private int screenBrightness;
    private ContentResolver contentResolver;

    public UserActionLogger adTracker;
    private Resources resources;
    private VolumeObserver volumeObserver;
    private AudioManager audioManager;
    private Window window;
    public UserPrefs networkSettings;
    /**
     * Connection type and mobile generation are sampled once in the constructor and never
     * refreshed, so later download and quality choices use the network present when the controls
     * were built.
     */
    private NetworkUtils.ConnectionType networkType;
    private NetworkUtils.ConnectionType.MobileGeneration cellularGeneration;
    /**
     * Current position in whole seconds, written by the progress poller every second.
     */
    public int playedSeconds;
    /**
     * Accumulates only one- or two-second advances between poller runs, so seeks, stalls and
     * pauses add nothing.
     */
    public long watchedSeconds;

    /**
     * Only stores arguments and resolves helpers from the presenter; all views are bound later in
     * createView.
     */
    public VideoControlsView(MediaItem item, MediaItem next, CustomRelativeLayout layout,
                             VideoPlayerFragment presenter, Settings2.StreamingQuality quality,
                             int autoPlay) {
        videoItem = item;
        nextItem = next;
        parentLayout = layout;
        this.presenter = presenter;
        this.activity = ActivityUtils.findActivity(presenter);
        this.quality = quality;
        this.mode = autoPlay;
        networkType = NetworkUtils.getConnectionType(activity.getApplication());
        cellularGeneration = networkType.generation;
        adTracker = new UserActionLogger(ActivityUtils.getApplication(presenter));
        networkSettings = UserPrefs.getInstance(ActivityUtils.getApplication(presenter));
        resources = ActivityUtils.getResources(presenter);
    }

    /**
     * Builds the controller overlay and returns it, or returns null when the player singleton has
     * no context, in which case no view field is assigned and the other methods must not be used.
     * It binds the views, sets up the optional countdown and interstitial, applies the download
     * record's quality label, hooks the volume observer and, with settings permission, reads the
     * screen brightness.
     */
    @Override
    public final View createView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        controllerLayout = null;
        timeBuilder = new StringBuilder();
        // The Formatter writes into timeBuilder, which is why formatTime resets that builder
        // before formatting.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.video_player_toolbar_fade_out);
        // After a fade-out ends, the presenter's separate seek bar takes over: it is shown when
        // the controller is hidden and hidden when the controller is visible.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                if (!mediaControllerLayout.isShown()) {
                    presenter.showSeekBar();
                } else {
                    presenter.hideSeekBar();
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });

        if (VideoPlayer.getInstance().context != null) {
            // Create the custom media controller
            controllerLayout = (FrameLayout) inflater.inflate(R.layout.view_media_controller, null);
            mediaControllerLayout = (RelativeLayout) controllerLayout.findViewById(R.id.mediaController);
            topBarLayout = (RelativeLayout) controllerLayout.findViewById(R.id.videoPlayerTopBar);
            // The next-video panel and its buttons come from the host layout, not from the
            // inflated overlay, and stay hidden unless the countdown starts.
            nextVideoLayout = (RelativeLayout) parentLayout.findViewById(R.id.nextvideolayout);
            nextVideoLayout.setVisibility(View.GONE);

            // Find the media controller views in the layout
            FrameLayout controls = controllerLayout;
            backArrow = (ImageView) controls.findViewById(R.id.imgBackArrow);
            TextView titleText = (TextView) controls.findViewById(R.id.txtVideoTitle);
            pauseButton = (ImageView) controls.findViewById(R.id.pause);
            qualityText = (TextView) controls.findViewById(R.id.btn_video_quality);
            fullscreenButton = (ImageView) controls.findViewById(R.id.fullscreen);
            durationText = (TextView) controls.findViewById(R.id.time);
            currentTimeText = (TextView) controls.findViewById(R.id.time_current);
            playPauseButton = (ImageView) controls.findViewById(R.id.imgVwPlayPause);
            seekBar = (SeekBar) controls.findViewById(R.id.mediacontroller_progress);
            seekBar.setOnSeekBarChangeListener(seekListener);
            // The seek bar runs from 0 to 1000, so each step is one thousandth of the video; the
            // poller and seek listener convert to and from this scale.
            seekBar.setMax(1000);
            lockButton = (ImageView) controls.findViewById(R.id.iv_video_player_lock);
            unlockButton = (ImageView) controls.findViewById(R.id.iv_video_player_unlock);

            downloadButton = (ImageView) controls.findViewById(R.id.iv_video_player_download);

            // Set default values
            titleText.setText(videoItem.getDescription());
            // The first fullscreen icon follows the current orientation with the same mapping used
            // by updateFullscreenIcon.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullscreenButton.setImageResource(R.drawable.fullscreen_strech);
            } else {
                fullscreenButton.setImageResource(R.drawable.fullscreen_shrink);
            }

            // Set clickable listeners for the buttons
            backArrow.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            qualityText.setOnClickListener(this);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setOnClickListener(this);
            lockButton.setOnClickListener(this);
            unlockButton.setOnClickListener(this);
            // The download button is shown and made clickable only for playable items;
            // setQualityVisible repeats this check.
            if (videoItem.isPlayable()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(this);
            }

            // Set controls for the Next Video layout
            nextTitleText = (TextView) nextVideoLayout.findViewById(R.id.txtNextTitle);
            cancelText = (TextView) nextVideoLayout.findViewById(R.id.txtCancel);
            cancelText.setOnClickListener(this);
            countdownProgress = (DonutProgress) nextVideoLayout.findViewById(R.id.donutProgress);
            nextPlayButton = (ImageView) nextVideoLayout.findViewById(R.id.imgvwNextPlay);
            nextPlayButton.setOnClickListener(this);

            // Start the Next Video count down; the interstitial ad is only prepared for non-premium videos
            if (mode != 0 && !presenter.inBackground) {
                // The ad wrapper is built only for non-premium items with an ad type other than
                // NoAd and a non-null author, and the author string is passed as the wrapper's id;
                // playNext checks for this wrapper first.
                if (!videoItem.isPremium() && videoItem.getAdType() != MediaItem.AdType.NoAd && videoItem.author != null) {
                    Activity activity = ActivityUtils.findActivity(presenter);
                    videoItem.getAdType();
                    String uid = videoItem.author;
                    interstitialAd = new VmaxAdWrapper(activity, uid);

                }
                // During the countdown the top bar and controller are hidden, the next panel is
                // shown and locked is set so touches are swallowed; lock and back buttons are
                // hidden, and onClosed restores them.
                topBarLayout.setVisibility(View.INVISIBLE);
                nextTitleText.setText(videoItem.getDescription());
                mediaControllerLayout.setVisibility(View.GONE);
                nextVideoLayout.setVisibility(View.VISIBLE);
                locked = true;
                lockButton.setVisibility(View.GONE);
                backArrow.setVisibility(View.GONE);
                // Ten seconds in milliseconds, ticking every 100 milliseconds.
                long warningDelay = 10000;

                nextTimer = new CountDownTimer(warningDelay, 100) {
                    @Override
                    public final void onTick(long l) {
                        // Percent elapsed, using long integer division: with 7500 ms left, 100 *
                        // 7500 / 10000 is 75, giving 25.
                        double diff = 100 - Math.round((100 * l / 10000));
                        int intVal = (int) diff;
                        countdownProgress.setProgress(intVal);
                        // Playback may start while the countdown runs, so each tick pauses it
                        // again, hides the big button and stops the slow-connection timer.
                        if (VideoPlayer.getInstance().isPlaying()) {
                            VideoPlayer.getInstance().pause();
                            playPauseButton.setVisibility(View.GONE);
                            presenter.cancelSlowConnectionTimer();
                        }
                    }

                    @Override
                    public final void onFinish() {
                        playNext();
                    }
                };
                nextTimer.start();
            }

            // The presenter's saved record decides whether the quality label shows a fixed
            // downloaded quality or stays clickable.
            SavedItem downloadRecord = presenter.downloadRecord;
            if (downloadRecord != null) {
                // downloaded, not offline and ready together mean the download is complete. The
                // quality label then comes from title matched against the enum names, and an
                // unmatched value hides the label.
                if (downloadRecord.ready && !downloadRecord.offline && downloadRecord.ready) {
                    // A completed download greys the quality label and shows the downloaded icon.
                    qualityText.setBackgroundColor(Color.GRAY);
                    downloadButton.setImageResource(R.drawable.downloaded_details);

                    if (downloadRecord.title.equals(Settings2.StreamingQuality.TvHD.name())) {
                        qualityText.setText(ActivityUtils.getResources(presenter).getString(R.string.video_quality_tv_hd_short));
                    } else if (downloadRecord.title.equals(Settings2.StreamingQuality.High.name())) {
                        qualityText.setText(ActivityUtils.getResources(presenter).getString(R.string.video_quality_high_short));
                    } else if (downloadRecord.title.equals(Settings2.StreamingQuality.Medium.name())) {
                        qualityText.setText(ActivityUtils.getResources(presenter).getString(R.string.video_quality_medium_short));
                    } else if (downloadRecord.title.equals(Settings2.StreamingQuality.Low.name())) {
                        qualityText.setText(ActivityUtils.getResources(presenter).getString(R.string.video_quality_low_short));
                    } else {
                        qualityText.setVisibility(View.GONE);
                    }

                } else {
                    // Without a completed download the label opens the quality choice;
                    // showQualityDialog later replaces this listener with one that shows its
                    // dialog.
                    qualityText.setOnClickListener(this);
                }
            } else {
                qualityText.setOnClickListener(this);
            }

            // The brightness and volume readout also lives in the host layout; drags fill it and
            // ACTION_UP hides it.
            brightnessVolumeLayout = (RelativeLayout) parentLayout.findViewById(R.id.rlBrightnessVolume);
            brightnessVolumeImage = (ImageView) brightnessVolumeLayout.findViewById(R.id.ivBrightnessVolumeImage);
            brightnessVolumeText = (TextView) brightnessVolumeLayout.findViewById(R.id.tvBrightnessVolumeText);

            // Routes overlay touches to onTouch; the lock button swaps this out and unlock puts it
            // back.
            controllerLayout.setOnTouchListener(this);

            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Seeds the volume the drag gesture steps from; VolumeObserver must be built after
            // audioManager is set because its constructor reads the stream volume.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeObserver = new VolumeObserver(activity, new Handler());
            // Registered for all system settings and their descendants, so any settings change
            // makes the observer re-read the music volume; release unregisters it.
            activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);

            // Only with settings permission are contentResolver and window assigned; otherwise
            // they stay null, screenBrightness stays 0 and setBrightness shows a toast instead of
            // using them.
            if (presenter.canWriteSettings()) {
                contentResolver = activity.getContentResolver();
                window = activity.getWindow();
                try {
                    // Manual brightness mode is forced so the brightness values written later take
                    // effect instead of automatic adjustment.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    screenBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                    // Clamps to 255, the top of the scale that drag steps and setBrightness use.
                    if (screenBrightness > 255) {
                        screenBrightness = 255;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // A missing setting is only printed; screenBrightness keeps its previous
                    // value.
                    e.printStackTrace();
                }
            }
        }

        return controllerLayout;
    }

    /**
     * Dispatches by view id; every button in the overlay and the next panel points here, except
     * the quality label once showQualityDialog has replaced its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackArrow: {
                ((VideoPlayerActivity) activity).closePlayer(videoItem);
                break;
            }

            // Toggles playback and keeps the small and big buttons' icons in step with the player
            // state.
            case R.id.pause: {
                if (VideoPlayer.getInstance().isPlaying()) {
                    VideoPlayer.getInstance().pause();
                    pauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.play));
                    playPauseButton.setImageResource(R.drawable.play_big);
                } else {
                    // Return from pause
                    VideoPlayer.getInstance().start();
                    pauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.pause));
                    playPauseButton.setImageResource(R.drawable.pause_big);
                }
                break;
            }

            // Lock drops the auto-hide handler reference, installs a touch listener that consumes
            // every event, hides all controls except the unlock button, shows the presenter's seek
            // bar and fixes the orientation.
            case R.id.iv_video_player_lock: {
                locked = true;

                if (hideHandler != null) {
                    hideHandler = null;
                }

                controllerLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                clearControlAnimations();
                mediaControllerLayout.setVisibility(RelativeLayout.GONE);
                presenter.showSeekBar();
                topBarLayout.setVisibility(RelativeLayout.GONE);
                playPauseButton.setVisibility(RelativeLayout.GONE);
                unlockButton.setVisibility(RelativeLayout.VISIBLE);

                OrientationHelper.lockOrientation(activity);
                break;
            }

            // Unlock reverses the lock: restores this object as the touch listener, shows the
            // controls with a fresh auto-hide and lets the user rotate again.
            case R.id.iv_video_player_unlock: {
                locked = false;
                unlockButton.setVisibility(View.GONE);
                mediaControllerLayout.setVisibility(RelativeLayout.VISIBLE);
                presenter.hideSeekBar();
                topBarLayout.setVisibility(RelativeLayout.VISIBLE);
                playPauseButton.setVisibility(RelativeLayout.VISIBLE);
                showControls();
                controllerLayout.setOnTouchListener(this);

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            }

            // Flips orientation from the current configuration and updates the icon at once rather
            // than waiting for the configuration change.
            case R.id.fullscreen: {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    updateFullscreenIcon(Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    updateFullscreenIcon(Configuration.ORIENTATION_PORTRAIT);
                }
                break;
            }

            // The next-play and cancel buttons sit in the next panel, which createView makes
            // visible only when it also creates nextTimer; cancelling first stops onFinish from
            // calling playNext a second time.
            case R.id.imgvwNextPlay: {
                nextTimer.cancel();
                playNext();
                break;
            }

            // Cancelling the countdown closes the player and hands it the next item.
            case R.id.txtCancel: {
                nextTimer.cancel();
                ((VideoPlayerActivity) ActivityUtils.findActivity(presenter)).closePlayer(nextItem);
                break;
            }

            // Same toggle as the small pause button, using image resources directly.
            case R.id.imgVwPlayPause: {
                if (VideoPlayer.getInstance().isPlaying()) {
                    VideoPlayer.getInstance().pause();
                    pauseButton.setImageResource(R.drawable.play);
                    playPauseButton.setImageResource(R.drawable.play_big);
                } else {
                    // Return from pause
                    VideoPlayer.getInstance().start();
                    pauseButton.setImageResource(R.drawable.pause);
                    playPauseButton.setImageResource(R.drawable.pause_big);
                }
                break;
            }

            // A completed download does nothing, a download in progress asks through a dialog
            // fragment whether to cancel it (the presenter receives the answer), and any other
            // state opens the quality choice for a new download.
            case R.id.iv_video_player_download: {
                downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                SavedItem downloadRecord = presenter.downloadRecord;
                if (downloadRecord != null) {
                    if (downloadRecord.ready && !downloadRecord.offline && downloadRecord.ready) {
                        // Download complete
                        break;
                    }

                    if (!downloadRecord.ready && downloadRecord.offline && !downloadRecord.ready) {
                        // Download in progress: ask whether to cancel it

                        AlertDialogFragment.newInstance(this.presenter, ActivityUtils.findActivity(presenter).getResources().getString(R.string.cancel_download_file_confirmation_title), ActivityUtils.findActivity(presenter).getResources().getString(R.string.cancel_download_file_confirmation), ActivityUtils.findActivity(presenter).getResources().getString(R.string.yes),
                                ActivityUtils.findActivity(presenter).getResources().getString(R.string.no), false).show(this.presenter.getFragmentManager(), "cancelDownloadConfirmationDialog");
                        break;
                    }
                }

                showDownloadQualityDialog();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Offers a download quality only when the item is not selected, its episode equals VIEW_TYPE_0
     * and its quality list is non-empty. Non-HD items drop the last list entry: with four
     * qualities and hd false the dialog lists three, each shown as label plus size in parentheses.
     * After show returns, without waiting for a choice, a download record that is not ready resets
     * the streaming quality to Auto on 2G for Medium or better and on 3G for TvHD.
     */
    private void showDownloadQualityDialog() {
        if (!videoItem.isSelected() && videoItem.episode == MediaItem.VIEW_TYPE_0 && !videoItem.qualities.isEmpty()) {
            AlertDialog.Builder qualityDialog = new AlertDialog.Builder(ActivityUtils.findActivity(presenter));
            qualityDialog.setTitle(ActivityUtils.getResources(presenter).getString(R.string.video_download_quality_title));
            CharSequence[] qualities;
            if (videoItem.hd) {
                qualities = new CharSequence[videoItem.qualities.size()];
            } else {
                qualities = new CharSequence[videoItem.qualities.size() - 1];
            }

            for (int j = 0; j < qualities.length; j++) {
                qualities[j] = videoItem.qualities.get(j).label + " (" + videoItem.qualities.get(j).size + ")";
            }
            // The tapped position maps to a fixed quality (0 Low, 1 Medium, 2 High, 3 TvHD), and
            // the list is searched by that quality's label string; every matching entry records
            // the enum name and size and calls requestDownload, while no match requests nothing
            // and the dialog still closes.
            qualityDialog.setSingleChoiceItems(qualities, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            for (int j = 0; j < videoItem.qualities.size(); j++) {
                                if (videoItem.qualities.get(j).label.equals(presenter.getString(R.string.video_quality_low))) {
                                    selectedQualityName = Settings2.StreamingQuality.Low.name();
                                    selectedQualityLabel = videoItem.qualities.get(j).size;
                                    requestDownload(videoItem.qualities.get(j).url, videoItem.qualities.get(j).size);
                                }
                            }
                            break;
                        case 1:
                            for (int j = 0; j < videoItem.qualities.size(); j++) {
                                if (videoItem.qualities.get(j).label.equals(presenter.getString(R.string.video_quality_medium))) {
                                    selectedQualityName = Settings2.StreamingQuality.Medium.name();
                                    selectedQualityLabel = videoItem.qualities.get(j).size;
                                    requestDownload(videoItem.qualities.get(j).url, videoItem.qualities.get(j).size);
                                }
                            }
                            break;
                        case 2:
                            for (int j = 0; j < videoItem.qualities.size(); j++) {
                                if (videoItem.qualities.get(j).label.equals(presenter.getString(R.string.video_quality_high))) {
                                    selectedQualityName = Settings2.StreamingQuality.High.name();
                                    selectedQualityLabel = videoItem.qualities.get(j).size;
                                    requestDownload(videoItem.qualities.get(j).url, videoItem.qualities.get(j).size);
                                }
                            }
                            break;
                        case 3:
                            for (int j = 0; j < videoItem.qualities.size(); j++) {
                                if (videoItem.qualities.get(j).label.equals(presenter.getString(R.string.video_quality_tv_hd))) {
                                    selectedQualityName = Settings2.StreamingQuality.TvHD.name();
                                    selectedQualityLabel = videoItem.qualities.get(j).size;
                                    requestDownload(videoItem.qualities.get(j).url, videoItem.qualities.get(j).size);
                                }
                            }
                            break;
                    }

                    dialog.dismiss();
                }
            });

            AlertDialog qualitySelectDialog = qualityDialog.create();
            qualitySelectDialog.show();
        }

        // Runs whether or not the dialog above was shown.
        SavedItem item = presenter.downloadRecord;
        if (item != null && !item.ready) {
            switch (cellularGeneration) {
                case MOBILE_2G:
                    if ((quality == Settings2.StreamingQuality.Medium)
                            || (quality == Settings2.StreamingQuality.High)
                            || (quality == Settings2.StreamingQuality.TvHD)) {
                        quality = Settings2.StreamingQuality.Auto;
                    }
                    break;

                case MOBILE_3G:
                    if (quality == Settings2.StreamingQuality.TvHD) {
                        quality = Settings2.StreamingQuality.Auto;
                    }
                    break;
            }
        }
    }


    /**
     * Download service handle fetched each time the download button is clicked.
     */
    public DownloadManager downloadManager;
    /**
     * URL of the last requested download, kept for the presenter's later network check.
     */
    public String videoUrl;
    /**
     * Enum name of the chosen download quality, set in the quality dialog before requestDownload
     * runs.
     */
    public String selectedQualityName;
    /**
     * Size text of the chosen download quality.
     */
    public String selectedQualityLabel;

    /**
     * Does nothing for an empty URL. Otherwise the first space-separated token of the size text is
     * parsed as a float, so "45.2 MB" gives 45.2, and a non-numeric first token throws
     * NumberFormatException. The Wi-Fi and mobile-data settings then decide: both on downloads at
     * once; Wi-Fi only downloads directly unless on mobile; mobile only asks on Wi-Fi; neither
     * always asks.
     */
    public final void requestDownload(String url, String quality) {
        if (!url.equals("")) {
            String[] starred = quality.split(" ");
            Settings2 settings = UserPrefs.getInstance(ActivityUtils.getApplication(presenter)).settings;
            boolean wifi = settings.isDownloadUsingWifi();
            boolean mobile = settings.isDownloadUsingDatapack();

            startTime = Float.parseFloat(starred[0]);
            videoUrl = url;
            if (wifi && mobile) {
                // The boolean passed to checkDownloadNetwork is true only on the Wi-Fi-only path.
                presenter.checkDownloadNetwork(startTime, false);
            } else {
                if (wifi) {
                    // Wi-Fi only: download directly unless on mobile data
                    if (networkType != NetworkUtils.ConnectionType.MOBILE) {
                        presenter.checkDownloadNetwork(startTime, true);
                    } else {
                        // need confirmation to download using mobile data. so, ask user
                        AlertDialogFragment.newInstance(this.presenter, videoItem.getDescription(), resources.getString(R.string.downloading_using_mobile_data), resources.getString(R.string.no), resources.getString(R.string.yes), false).show(this.presenter.getFragmentManager(), "downloadUsingConfirmationDialog");
                    }
                } else if (mobile) {
                    // Mobile data only: ask for confirmation when on Wi-Fi
                    if (networkType == NetworkUtils.ConnectionType.WIFI) {
                        // These confirmation dialogs pass the presenter as target and use the
                        // fragment tag downloadUsingConfirmationDialog, so the presenter handles
                        // the answer and starts the download.
                        AlertDialogFragment.newInstance(this.presenter, videoItem.getDescription(), resources.getString(R.string.downloading_using_wifi), resources.getString(R.string.no), resources.getString(R.string.yes), false).show(this.presenter.getFragmentManager(), "downloadUsingConfirmationDialog");
                    } else {
                        // we have mobile
                        presenter.checkDownloadNetwork(startTime, false);
                    }
                } else {
                    // Neither option enabled: always ask for confirmation
                    if (networkType != NetworkUtils.ConnectionType.WIFI) {
                        // need confirmation to download using mobile data. so, ask user
                        AlertDialogFragment.newInstance(this.presenter, videoItem.getDescription(), resources.getString(R.string.downloading_using_mobile_data), resources.getString(R.string.no), resources.getString(R.string.yes), false).show(this.presenter.getFragmentManager(), "downloadUsingConfirmationDialog");
                    } else {
                        // On Wi-Fi: ask for confirmation to download using Wi-Fi
                        AlertDialogFragment.newInstance(this.presenter, videoItem.getDescription(), resources.getString(R.string.downloading_using_wifi), resources.getString(R.string.no), resources.getString(R.string.yes), false).show(this.presenter.getFragmentManager(), "downloadUsingConfirmationDialog");
                    }

                }
            }
        }
    }

    /**
     * Left empty; gestures are handled by this class's own onTouch listener.
     */
    @Override
    public final void handleTouch(MotionEvent event) {
    }


    /**
     * Left empty; visibility is driven by showControls, the auto-hide task and onTouch.
     */
    @Override
    public final void hide() {

    }

    @Override
    public final void show() {

    }

    /**
     * Consumes every event while locked and always returns true, so the overlay receives the whole
     * gesture. Down toggles the controls, up restores them and hides the readout, and a vertical
     * move of more than 100 pixels changes volume or brightness by one step.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (locked) {
            return true;
        }
        switch (event.getAction()) {
            // A press on visible controls hides them at once and fades them out; a press on hidden
            // controls shows them with a fresh auto-hide.
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                if (controlsShown) {
                    mediaControllerLayout.setVisibility(RelativeLayout.INVISIBLE);
                    topBarLayout.setVisibility(RelativeLayout.INVISIBLE);
                    playPauseButton.setVisibility(RelativeLayout.INVISIBLE);
                    animateControls(fadeOutAnimation);
                    controlsShown = false;
                    hideHandler = null;
                } else {
                    showControls();
                }
                break;

            // Any release that leaves the controls hidden, including after a drag, shows them
            // again and restarts the auto-hide.
            case MotionEvent.ACTION_UP:
                touchStartY = 0;
                brightnessVolumeLayout.setVisibility(View.GONE);
                if (!controlsShown && !locked) {
                    clearControlAnimations();
                    showControls();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float touchY = event.getY();
                //  Only adjust volume/brightness once the vertical drag exceeds 100 pixels
                if (Math.abs(touchY - touchStartY) > 100) {
                    // Each step resets touchStartY to the current y, so another step needs another
                    // 100 pixels: a drag from 300 to 410 makes one step and the next needs y
                    // beyond 510 or below 310.
                    clearControlAnimations();
                    mediaControllerLayout.setVisibility(RelativeLayout.INVISIBLE);
                    presenter.hideSeekBar();
                    topBarLayout.setVisibility(RelativeLayout.INVISIBLE);
                    playPauseButton.setVisibility(RelativeLayout.INVISIBLE);
                    controlsShown = false;
                    brightnessVolumeLayout.setVisibility(View.VISIBLE);

                    // Right half changes music volume: moving down lowers it, moving up raises it,
                    // limited to 0 and maxVolume; the value is still written at a limit so the
                    // readout shows it.
                    if (event.getX() > v.getWidth() / 2) {
                        brightnessVolumeImage.setImageDrawable(activity.getResources()
                                .getDrawable(R.drawable.volumeup));
                        if (touchY > touchStartY) {
                            if (currentVolume > 0) {
                                --currentVolume;
                                brightnessVolumeText.setText(currentVolume + "");
                                // The flag asks the system to skip any sound or vibration for the
                                // volume change.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            } else {
                                brightnessVolumeText.setText(currentVolume + "");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }

                            touchStartY = event.getY();
                        } else {
                            if (currentVolume < maxVolume) {
                                ++currentVolume;
                                brightnessVolumeText.setText(currentVolume + "");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            } else {
                                brightnessVolumeText.setText(currentVolume + "");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }

                            touchStartY = event.getY();
                        }
                    } else {
                        brightnessVolumeImage.setImageDrawable(activity.getResources()
                                .getDrawable(R.drawable.brightness));

                        // The left half of the screen adjusts the brightness
                        if (touchY > touchStartY) {
                            // Downward drags lower brightness by 16 with the readout in
                            // sixteenths: 200 becomes 184 and shows 11. Below 16 the screen is set
                            // to 0 but screenBrightness keeps its value.
                            if (screenBrightness >= 16) {
                                screenBrightness -= 16;
                                brightnessVolumeText.setText(screenBrightness / 16 + "");
                                setBrightness(screenBrightness);
                            } else {
                                brightnessVolumeText.setText(screenBrightness / 16 + "");
                                setBrightness(0);
                            }

                            touchStartY = event.getY();
                        } else {
                            // Upward drags add 16 while below 240, so the largest result is 239 +
                            // 16 = 255; at 240 or above the value is reapplied unchanged.
                            if (screenBrightness < 240) {
                                screenBrightness += 16;
                                brightnessVolumeText.setText(screenBrightness / 16 + "");
                                setBrightness(screenBrightness);
                            } else {
                                brightnessVolumeText.setText(screenBrightness / 16 + "");
                                setBrightness(screenBrightness);
                            }

                            touchStartY = event.getY();
                        }
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Keeps currentVolume in step with volume changes made outside the drag gesture, such as the
     * hardware keys, so the next drag steps from the real level.
     */
    public final class VolumeObserver extends ContentObserver {
        Context context;
        int volume;

        public VolumeObserver(Context c, Handler handler) {
            super(handler);
            context = c;
            // Reads the outer audioManager, so createView must set it before building this
            // observer.
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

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

    /**
     * Requires the contentResolver and window that createView sets under the same permission
     * check. Writes the system brightness, then the window's own brightness as a fraction of 255,
     * so 128 gives about 0.502; without permission it shows a toast and changes nothing.
     */
    private void setBrightness(int brightness) {
        if (presenter.canWriteSettings()) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = ((float) brightness) / 255.0f;
            window.setAttributes(layoutParams);
        } else {
            Toast.makeText(ActivityUtils.getApplication(presenter), presenter.getString(R.string.grant_permission_brightness), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resets both play icons, stops the slow-connection timer and calls release, which ends the
     * progress poller and the volume observer.
     */
    @Override
    public final void onPlaybackStopped() {
        pauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.play));
        playPauseButton.setImageResource(R.drawable.play_big);
        presenter.cancelSlowConnectionTimer();
        release();
    }


    /**
     * Shows the big button with the pause icon and fills both time labels from the player's
     * current position and duration.
     */
    @Override
    public final void onPlaybackStarted() {
        playPauseButton.setVisibility(View.VISIBLE);

        pauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.pause));
        playPauseButton.setImageResource(R.drawable.pause_big);
        currentTimeText.setText(formatTime(VideoPlayer.getInstance().getCurrentPosition()));
        durationText.setText(formatTime(VideoPlayer.getInstance().getDuration()));
    }


    @Override
    public final void hidePlayButton() {
        playPauseButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the slow-connection timer, starts the progress poller on the first call, shows the
     * controls on every call and, once, asks the presenter to play the next video when progress
     * reaches exactly 5 percent.
     */
    @Override
    public final void onProgressPercent(int progressPercent) {
        presenter.cancelSlowConnectionTimer();

        if (progressHandler == null) {
            progressHandler = new Handler();
            Runnable task = new Runnable() {
                private int lastSecond;

                @Override
                public final void run() {
                    // Each run updates labels, seek bar and watched time, then reposts itself a
                    // second later until release removes it. At 90500 ms in a 600 s video, 90500 /
                    // 600 * 1000 is about 150833, and dividing by 1000 gives 150 of the 1000-step
                    // bar, about 15 percent.
                    int currentPosition = VideoPlayer.getInstance().getCurrentPosition();
                    int currentSecond = currentPosition / 1000;
                    playedSeconds = currentSecond;
                    int durationSec = VideoPlayer.getInstance().getDuration() / 1000;
                    // With a zero duration the float division gives infinity or NaN instead of
                    // throwing.
                    float progress = (float) currentPosition / durationSec * 1000;
                    currentTimeText.setText(formatTime(currentPosition));
                    durationText.setText(formatTime(durationSec * 1000));
                    seekBar.setProgress((int) progress / 1000);
                    presenter.setSeekProgress((int) progress / 1000);
                    int t = currentSecond - lastSecond;
                    // lastSecond starts at 0, so the first run counts only if playback is one or
                    // two seconds in.
                    if ((t == 1) || (t == 2)) {
                        watchedSeconds += t;
                    }
                    lastSecond = currentSecond;
                    progressHandler.postDelayed(this, 1000);
                }
            };
            progressHandler.postDelayed(task, 1000);
        }

        // Show and hide controls if needed
        showControls();

        // Progress must equal 5 exactly; a callback that skips 5 never triggers this.
        if (progressPercent == 5 && !fifthStepReported) {
            fifthStepReported = true;
            presenter.playNextVideo();
        }
    }

    /**
     * Errors whose message contains "Connection lost" go to the host activity, which must be a
     * HostActivity, to show an error and a retry; any other error, including one with no message,
     * shows the presenter's unknown-error state.
     */
    @Override
    public final void onPlaybackError(Exception ex) {
        if (ex.getMessage() != null && ex.getMessage().contains("Connection lost")) {
            HostActivity hostActivity = (HostActivity) ActivityUtils.findActivity(presenter);
            hostActivity.onError("");
            hostActivity.showRetry();
        } else {
            presenter.showUnknownError();
        }
    }


    /**
     * A null or empty bitrate list changes nothing. Otherwise a default track is selected at once,
     * and the quality dialog is built now if the item already has its quality list, or later
     * through setQualityVisible.
     */
    @Override
    public final void onQualitiesLoaded(BitrateList bitrateList) {
        streamBitrates = bitrateList.bitrates;
        if (streamBitrates != null && streamBitrates.length > 0) {
            selectDefaultQuality();

            if (videoItem.qualities != null) {
                showQualityDialog();
            } else {
                qualityPending = true;
            }
        }
    }

    /**
     * Removes every pending poller run and clears the handler so a later progress callback can
     * start a new poller; the volume observer is unregistered each time this runs.
     */
    public final void release() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        activity.getContentResolver().unregisterContentObserver(volumeObserver);
    }

    /**
     * While the thumb is dragged, the position is only recorded and one seek happens on release;
     * taps that move the bar without a drag seek at once.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        private int pendingProgress;
        private boolean tracking;

        @Override
        public final void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
            pendingProgress = bar.getProgress();
            // The presenter's slow-connection timer starts with the drag; the next progress
            // callback cancels it.
            presenter.startSlowConnectionTimer();
        }

        // When the seek bar is not being tracked, or if seek value is not calculated here itself
        // then use this method
        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!tracking) {
                if (fromUser) {
                    // Seek target in milliseconds is the duration in whole seconds times the bar
                    // position: 150 on a 600 s video gives 90000 ms, and 0 goes straight to the
                    // start.
                    int target = progress == 0 ? 0 : VideoPlayer.getInstance().getDuration() / 1000 * progress;
                    VideoPlayer.getInstance().seekTo(target);
                    presenter.setSeekProgress(target);
                }

            } else if (fromUser) {
                // Else store in variable and then calculate seek value in onStopTracking() method
                pendingProgress = progress;
            }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar) {
            tracking = false;
            // Same conversion as onProgressChanged, applied once to the last position seen during
            // the drag.
            int target = pendingProgress * (VideoPlayer.getInstance().getDuration() / 1000);
            VideoPlayer.getInstance().seekTo(target);
            presenter.setSeekProgress(target);

        }
    };

    // Updates the full screen icon according to the given screen configuration
    private void updateFullscreenIcon(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenButton.setImageResource(R.drawable.fullscreen_strech);
        } else {
            fullscreenButton.setImageResource(R.drawable.fullscreen_shrink);
        }
    }

    // Formats the given time in milliseconds as h:mm:ss, or mm:ss when under an hour
    private String formatTime(int time) {
        // 3725000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 65000 ms has
        // no hours and gives "01:05".
        int seconds = (time / 1000) % 60;
        int mins = ((time / 1000) / 60) % 60;
        int hours = (time / 1000) / 3600;

        // The Formatter appends to timeBuilder, so it is emptied first or earlier results would
        // prefix the new one.
        timeBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, mins, seconds).toString();
        } else {
            return timeFormatter.format("%02d:%02d", mins, seconds).toString();
        }
    }

    // Makes the media controls visible and then hides after 5 seconds
    private void showControls() {
        // Does nothing while locked. The big button shows the action the next tap will take: play
        // while paused, pause while playing.
        if (!locked) {
            mediaControllerLayout.setVisibility(RelativeLayout.VISIBLE);
            presenter.hideSeekBar();
            topBarLayout.setVisibility(RelativeLayout.VISIBLE);
            playPauseButton.setVisibility(RelativeLayout.VISIBLE);

            if (!VideoPlayer.getInstance().isPlaying()) {
                playPauseButton.setImageResource(R.drawable.play_big);
            } else {
                playPauseButton.setImageResource(R.drawable.pause_big);
            }

            controlsShown = true;
            // Only one hide task is posted at a time, so repeated calls, such as one per progress
            // callback, do not stack; the task clears controlsShown and hideHandler when it runs.
            if (hideHandler == null) {
                hideHandler = new Handler();
                Runnable task = new Runnable() {
                    @Override
                    public final void run() {
                        if (!locked) {
                            mediaControllerLayout.setVisibility(RelativeLayout.INVISIBLE);
                            topBarLayout.setVisibility(RelativeLayout.INVISIBLE);
                            playPauseButton.setVisibility(View.GONE);
                            animateControls(fadeOutAnimation);
                        }
                        controlsShown = false;
                        hideHandler = null;

                    }
                };
                hideHandler.postDelayed(task, 5000);
            }
        }
    }

    /**
     * Stops any running fade so visibility changes made right after take effect at once.
     */
    private void clearControlAnimations() {
        mediaControllerLayout.clearAnimation();
        topBarLayout.clearAnimation();
        playPauseButton.clearAnimation();
    }

    /**
     * Starts the same animation instance on all three controls, so they fade together; the
     * fade-out listener then swaps in the presenter's seek bar.
     */
    private void animateControls(Animation animation) {
        clearControlAnimations();
        mediaControllerLayout.startAnimation(animation);
        topBarLayout.startAnimation(animation);
        playPauseButton.startAnimation(animation);
    }

    /**
     * First applies the current quality, stepping down one level when too few bitrates exist: TvHD
     * needs more than 7, High more than 5 and Medium more than 4, and each step calls itself again
     * and returns. Then it builds a single-choice list that fits the network and the available
     * bitrates, and makes the quality label open it.
     */
    private void showQualityDialog() {
        switch (quality) {
            case Auto:
                VideoPlayer.getInstance().selectTracks(new int[]{0, 1});
                quality = Settings2.StreamingQuality.Auto;
                qualityText.setText(activity.getResources().getString(R.string.video_quality_auto_short));
                break;

            case Low:
                selectDefaultQuality();
                quality = Settings2.StreamingQuality.Low;
                qualityText.setText(activity.getResources().getString(R.string.video_quality_low_short));
                break;

            case Medium:
                if (streamBitrates.length > 4) {
                    // Medium, High and TvHD take entries 5, 6 and 7 back from the end of the
                    // array; with 6 bitrates Medium uses index 1 and High index 0.
                    VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 5]);
                    quality = Settings2.StreamingQuality.Medium;
                    qualityText.setText(activity.getResources().getString(R.string.video_quality_medium_short));
                } else {
                    quality = Settings2.StreamingQuality.Low;
                    // With 5 bitrates and TvHD requested, TvHD falls to High, High needs 6 and
                    // falls to Medium, and Medium takes index 0; only that innermost call builds
                    // the dialog.
                    showQualityDialog();
                    return;
                }
                break;

            case High:
                if (streamBitrates.length > 5) {
                    VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 6]);
                    quality = Settings2.StreamingQuality.High;
                    qualityText.setText(activity.getResources().getString(R.string.video_quality_high_short));
                } else {
                    quality = Settings2.StreamingQuality.Medium;
                    showQualityDialog();
                    return;
                }
                break;

            case TvHD:
                if (streamBitrates.length > 7) {
                    VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 7]);
                    quality = Settings2.StreamingQuality.TvHD;
                    qualityText.setText(activity.getResources().getString(R.string.video_quality_tv_hd_short));
                } else {
                    quality = Settings2.StreamingQuality.High;
                    showQualityDialog();
                    return;
                }
                break;
        }

        // The builder uses the player singleton's context, the same context createView checked was
        // non-null.
        AlertDialog.Builder qualityDialog = new AlertDialog.Builder(VideoPlayer.getInstance().context);
        qualityDialog.setTitle(activity.getResources().getString(R.string.video_quality_title));
        CharSequence[] qualities;
        // Each list starts with Auto and keeps the order Auto, Low, Medium, High, TvHD, so a list
        // position always means the same level; 2G offers at most Auto and Low, and 3G at most up
        // to High.
        switch (cellularGeneration) {
            case MOBILE_2G:

                if (isQualityAvailable(Settings2.StreamingQuality.Low)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low)};
                } else {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto)
                    };
                }
                break;

            case MOBILE_3G:
                if (isQualityAvailable(Settings2.StreamingQuality.High)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Medium),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.High)};
                } else if (isQualityAvailable(Settings2.StreamingQuality.Medium)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Medium)};

                } else if (isQualityAvailable(Settings2.StreamingQuality.Low)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low)};
                } else {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto)
                    };
                }
                break;

            default:
                // TvHD appears only for HD items with at least seven bitrates.
                if (videoItem.hd && isQualityAvailable(Settings2.StreamingQuality.TvHD)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Medium),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.High),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.TvHD)
                    };
                } else if (isQualityAvailable(Settings2.StreamingQuality.High)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Medium),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.High)};
                } else if (isQualityAvailable(Settings2.StreamingQuality.Medium)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Medium)};

                } else if (isQualityAvailable(Settings2.StreamingQuality.Low)) {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto),
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Low)};
                } else {
                    qualities = new CharSequence[]{
                            videoItem.getQualityLabel(resources, Settings2.StreamingQuality.Auto)
                    };
                }
                break;
        }

        // The pre-checked entry follows the quality applied above; TvHD on a non-HD item points at
        // High.
        int selection = 0;
        switch (quality) {
            case Auto:
                selection = 0;
                break;
            case Low:
                selection = 1;
                break;
            case Medium:
                selection = 2;
                break;
            case High:
                selection = 3;
                break;
            case TvHD:
                if (videoItem.hd) {
                    selection = 4;
                } else {
                    selection = 3;
                }
                break;
        }


        // Slow networks have shorter lists, so a level they do not offer is pre-checked as Auto:
        // on 2G anything above Low, on 3G TvHD.
        switch (cellularGeneration) {
            case MOBILE_2G:
                if (selection > 1) {
                    selection = 0;
                }
                break;

            case MOBILE_3G:
                if (selection == 4) {
                    selection = 0;
                }
                break;
        }

        qualityDialog.setSingleChoiceItems(qualities, selection,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps use the same bitrate positions as the apply step above: Low uses
                        // the default track, Medium, High and TvHD use 5, 6 and 7 back from the
                        // end, and position 0 restores automatic selection.
                        switch (which) {
                            case 1:
                                // Set quality to lowest
                                selectDefaultQuality();
                                quality = Settings2.StreamingQuality.Low;
                                qualityText.setText(resources.getString(R.string.video_quality_low_short));
                                break;

                            case 2:
                                // Set quality to medium
                                VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 5]);
                                quality = Settings2.StreamingQuality.Medium;
                                qualityText.setText(resources.getString(R.string.video_quality_medium_short));
                                break;

                            case 3:
                                // Set quality to high
                                VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 6]);
                                quality = Settings2.StreamingQuality.High;
                                qualityText.setText(resources.getString(R.string.video_quality_high_short));
                                break;

                            case 4:
                                // Set quality to TV HD
                                VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 7]);
                                quality = Settings2.StreamingQuality.TvHD;
                                qualityText.setText(resources.getString(R.string.video_quality_tv_hd_short));
                                break;

                            default:    // Auto:
                                // Set quality to auto
                                VideoPlayer.getInstance().selectTracks(new int[]{0, 1});
                                quality = Settings2.StreamingQuality.Auto;
                                qualityText.setText(resources.getString(R.string.video_quality_auto_short));
                                break;
                        }
                        dialog.dismiss();
                    }
                });

        // The dialog is created once per call and the quality label's click listener is replaced
        // to show it, overriding the listener set in createView.
        final AlertDialog dialog = qualityDialog.create();
        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.show();
            }
        });
    }

    /**
     * Up to four bitrates select the last one; five or more select index 4. With 3 bitrates that
     * is index 2, and with 8 it is index 4. Callers reach here only after onQualitiesLoaded has
     * stored a non-empty array.
     */
    private void selectDefaultQuality() {
        switch (streamBitrates.length) {
            case 1:
            case 2:
            case 3:
            case 4:
                VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[streamBitrates.length - 1]);
                break;

            default:
                VideoPlayer.getInstance().selectTrack(0, 2, streamBitrates[4]);
                break;
        }
    }

    /**
     * Showing also rebuilds the quality dialog when bitrates arrived before the item's qualities;
     * qualityPending is never cleared, so each later show rebuilds it again.
     */
    public final void setQualityVisible(boolean visible) {
        if (visible) {
            qualityText.setVisibility(View.VISIBLE);
            if (videoItem.isPlayable()) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOnClickListener(this);
            }
            if (qualityPending) {
                showQualityDialog();
            }
        } else {
            qualityText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Availability thresholds match the bitrate counts used for the lists; with 6 bitrates Low,
     * Medium and High are available and TvHD is not. Auto and any unlisted level return false.
     */
    private boolean isQualityAvailable(Settings2.StreamingQuality quality) {
        switch (quality) {
            case High:
                return streamBitrates.length >= 6;

            case Medium:
                return streamBitrates.length >= 5;

            case Low:
                return streamBitrates.length != 0;

            case TvHD:
                return streamBitrates.length >= 7;
        }
        return false;
    }

    /**
     * Logs the play-next action, then tries an ad before resuming. An existing ad wrapper is shown
     * and, if it shows, resuming waits for its close callback; otherwise non-premium items that
     * are hidden or saved try the application's interstitial, resuming at once only if none is
     * shown. Every other case resumes at once.
     */
    final void playNext() {
        adTracker.recordPlayNext(videoItem);
        if (interstitialAd != null) {
            adShown = interstitialAd.show(this);
            if (adShown) {
                return;
            }
        } else if (!videoItem.isPremium() && (videoItem.isHidden() || videoItem.isSaved())) {
            boolean adShown = ActivityUtils.getApplication(presenter).dbHelper.showInterstitial(this, !videoItem.isSaved());
            if (!adShown) {
                onClosed();
            }
            return;
        }
        onClosed();
    }

    /**
     * Ends the countdown state: hides the next panel, starts playback and unlocks the controls
     * with the lock and back buttons visible again.
     */
    @Override
    public final void onClosed() {
        nextVideoLayout.setVisibility(View.GONE);
        VideoPlayer.getInstance().start();
        locked = false;
        lockButton.setVisibility(View.VISIBLE);
        backArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Close callback from the ad wrapper: resumes when an ad was requested or the item is not
     * hidden; otherwise it tries the application's interstitial and resumes only if none is shown.
     */
    @Override
    public final void onClosed(boolean adRequested) {
        if (adRequested || !videoItem.isHidden()) {
            onClosed();

        } else {
            boolean adShown = ActivityUtils.getApplication(presenter).dbHelper.showInterstitial(this, true);
            if (!adShown) {
                onClosed();
            }
        }
    }
}
