/*
 * Plays one media record in full screen, passed in as the "record" extra, with optional DRM and
 * custom overlay controls. onCreate wires the views, the volume observer and brightness access;
 * onResume then runs a gate of dialogs: an optional network-usage dialog, then an optional resume
 * dialog. Both lead to startPlayback, which builds the player and its media source in
 * preparePlayer. The player listener's first ready state starts a one-second progress loop,
 * reveals the controls and enables the touch and click handlers. Touch gestures, the lock mode and
 * the auto-hide timer share the controlsVisible, locked and hideHandler state, and onDestroy
 * writes watch history and restores the system brightness.
 */
package com.solnoto.chillx.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.config.DrmConfig;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResumeItem;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.OrientationHelper;
import com.solnoto.chillx.util.TrackSelectionDialog;
import com.solnoto.chillx.view.CustomRelativeLayout;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.e.b.g;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.c_2;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.i.u;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.welmelix.widevinelibrary.DetectedDeviceTimeModifiedException;
import com.welmelix.widevinelibrary.NetworkConnectedException;
import com.welmelix.widevinelibrary.WelmelixDrmException;
import com.welmelix.widevinelibrary.WelmelixEncrypterException;
import com.welmelix.widevinelibrary.WelmelixEventListener;
import com.welmelix.widevinelibrary.WelmelixServerResponseException;
import com.welmelix.widevinelibrary.WelmelixWVMSDK;
import com.welmelix.widevinelibrary.WelmelixWVMSDKFactory;

import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * Acts as its own click and touch listener and as the listener for the alert dialogs it shows, so
 * all button, gesture and dialog callbacks land in the methods below and share this activity's
 * fields.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, AlertDialogFragment.DialogListener {

    private Settings2 userSettings;            // User's preferences
    private TrackSelectionDialog qualitySelector; // The dialog for selecting the video quality
    private k bandwidthMeter;               // Source for measuring bandwidth
    private c_2 trackSelector; // Helper for picking appropriate video and audio streams
    private q player;           // The ExoPlayer
    private SimpleExoPlayerView playerView;       // The widget for displaying the output of the player
    RelativeLayout guideLayout;                   // An overlay for displaying hints to the user about UI controls
    private ImageView fullscreenButton;           // Button for toggling display size
    private ImageView lockButton;                 // Button to lock screen
    private ImageView unlockButton;               // Button to unlock screen
    private TextView currentTimeText;             // Display for the current playing time of the media
    private TextView totalTimeText;               // Display for the total time of the media
    SeekBar seekBar;                              // SeekBar for the part of the videoview which is mostly hidden
    private TextView titleText;                   // Display for the title of the media
    private SeekBar controllerSeekBar;            // SeekBar for the part of the videoview that is visible normally
    /**
     * Whole seconds of player.j(), refreshed by the progress loop and read in onDestroy to decide
     * whether a resume point is saved.
     */
    private int currentSeconds;                   // المقطع من الفيديو حاليا
    View mediaController;                         // The area with the playback controls
    private RelativeLayout topBar;                // The bar at the top of the media display
    public TextView qualityButton;                // Toggle for displaying the quality selection dialog
    private ImageView playPauseImage;             // Large play/pause button
    private MediaItem videoRecord;                // The object representing the media file for playback
    private ImageView backArrow;                  // The back arrow for exiting from the activity
    private boolean controlsVisible;              // Whether the media controller controls are visible or not
    /**
     * Small play/pause button in the controller bar; it gets its click listener only on the first
     * ready state.
     */
    private ImageView playPauseButton;
    /**
     * Spinner shown from onCreate until the first ready state, or until a prepare error is shown.
     */
    private ProgressBar bufferingBar;
    private final int stateIdle = 1; // audio/video of the player could not be played
    private final int stateBuffering = 2; // player is preparing to play the audio/video at the current position
    private final int stateReady = 3; // player is able to immediately play from the current position
    private final int stateEnded = 4; // player has finished playing the media
    /**
     * Shared buffer for formatTime; formatTime clears it before each use because formatter appends
     * to it.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private RelativeLayout brightnessVolumeLayout;
    /**
     * Mirrors the music stream volume; the swipe gesture steps it by one and VolumeObserver
     * refreshes it after outside changes.
     */
    private int currentVolume;
    private int maxVolume;
    private AudioManager audioManager;
    private ImageView brightnessVolumeIcon;
    private TextView brightnessVolumeText;
    /**
     * Screen brightness kept in the 0..255 range used by Settings.System; the swipe gesture steps
     * it by 16.
     */
    private int brightness;
    private Handler handler;
    private Handler progressHandler;
    /**
     * Non-null only while an auto-hide is pending, so showControls schedules at most one
     * hideRunnable at a time.
     */
    private Handler hideHandler;
    private NetworkUtils.ConnectionType networkType;
    /**
     * Holds the settings' isStreamUsingWifi value, despite the name; onResume uses it with
     * wifiConnected to choose the network dialog.
     */
    private boolean mobileConnected;
    /**
     * Holds the settings' isStreamUsingDatapack value, despite the name.
     */
    private boolean wifiConnected;
    /**
     * Non-null while the slow-connection toast may still fire; setting it to null is how the timer
     * is cancelled.
     */
    private Handler slowConnectionHandler;
    private Handler drmHandler;
    /**
     * True while the screen is locked; it disables gestures and keeps the auto-hide from touching
     * the views.
     */
    private boolean locked;
    private UserActionLogger watchHistory;
    /**
     * Saved Resume action for this file, loaded in checkResumePoint and written back when the user
     * restarts or on destroy.
     */
    private UserAction savedPlayback;
    /**
     * Set when the user picks resume; the next ready state passes the saved position to the player
     * once, then clears it.
     */
    private boolean resumeFromSaved;
    /**
     * Filled from player.j() in onPause and from the resume choice; onResume passes it back to the
     * player.
     */
    private long savedPosition;
    private long durationMs;
    private long lastPosition = 0;
    /**
     * Seconds counted by the progress loop only for normal one-to-two-second advances, so seeks
     * and pauses are not counted.
     */
    private long watchedSeconds = 0;
    /**
     * Non-null only after initBrightness has saved the original brightness, which is also the
     * condition onDestroy checks before restoring it.
     */
    private ContentResolver contentResolver;
    private Window window;
    /**
     * System brightness mode saved before it is forced to manual, restored in onDestroy.
     */
    private int brightnessMode;
    private int originalBrightness;
    private WelmelixWVMSDK drmSdk;
    /**
     * Y position where the current swipe step began; each volume or brightness step resets it to
     * the current Y.
     */
    private float touchStartY;
    private Animation fadeOutAnimation = null;
    private CustomRelativeLayout touchLayer;
    private f.a_2 mediaSourceFactory;
    private boolean playWhenReady;

    /**
     * Converts milliseconds into m:ss-style text with the hour part only when it is non-zero, e.g.
     * 3725000 gives sec 3725, min 62, hour 1, so "1:" plus "02:05" is "1:02:05", and 65000 gives
     * "01:05".
     */
    private static String formatDuration(long milliseconds) {
        long sec = milliseconds / 1000;
        long min = sec / 60;
        long hour = min / 60;
        String string = (hour == 0) ? "" : hour + ":";
        string +=  String.format("%02d:%02d", min % 60, sec % 60);
        return string;
    }

    @Override
    public void onResume() {
        boolean showDialog = false;
        super.onResume();
        // When the player already exists the activity is returning from the background, so the
        // position saved in onPause is passed back and no dialogs are shown again.
        if(player!=null){
            player.a(true);
            player.a(savedPosition);
        }else {
            Resources res = getResources();
            // No dialog appears when both stream settings are on; with only one on, a dialog
            // appears just when the current network matches it, and with neither on, the dialog
            // names Wi-Fi on a Wi-Fi network and mobile data on any other network type.
            if (!mobileConnected || !wifiConnected) {
                if (mobileConnected) {
                    if (networkType == NetworkUtils.ConnectionType.MOBILE) {
                        // Notify user that they're on mobile data
                        showDialog = true;
                        AlertDialogFragment.newInstance(this, videoRecord.getDescription(),
                                res.getString(R.string.playing_using_mobile_data),
                                res.getString(R.string.no),
                                res.getString(R.string.yes),
                                false).show(getSupportFragmentManager(), "streamUsingDialog");
                    }
                } else if (wifiConnected) {
                    if (networkType == NetworkUtils.ConnectionType.WIFI) {
                        showDialog = true;
                        AlertDialogFragment.newInstance(this, videoRecord.getDescription(),
                                res.getString(R.string.playing_using_wifi),
                                res.getString(R.string.no),
                                res.getString(R.string.yes),
                                false).show(getSupportFragmentManager(), "streamUsingDialog");
                    }
                } else {
                    if (networkType == NetworkUtils.ConnectionType.WIFI) {
                        showDialog = true;
                        AlertDialogFragment.newInstance(this, videoRecord.getDescription(),
                                res.getString(R.string.playing_using_wifi),
                                res.getString(R.string.no),
                                res.getString(R.string.yes),
                                false).show(getSupportFragmentManager(), "streamUsingDialog");
                    } else {
                        showDialog = true;
                        AlertDialogFragment.newInstance(this, videoRecord.getDescription(),
                                res.getString(R.string.playing_using_mobile_data),
                                res.getString(R.string.no),
                                res.getString(R.string.yes),
                                false).show(getSupportFragmentManager(), "streamUsingDialog");
                    }
                }
            }
            // With a dialog showing, the resume check is deferred to the dialog callbacks, so
            // playback never starts before the user answers.
            if (!showDialog) {
                checkResumePoint();
            }
        }
        // Retries brightness setup when initBrightness sent the user to the system write-settings
        // screen and permission has since been granted, since contentResolver stays null until
        // setup succeeds.
        boolean out = canWriteSettings();
        if(out) {
            if(contentResolver == null){
                initBrightness();
            }
        }
    }

    /**
     * Runs five seconds after showControls; while locked it leaves the views as they are, but it
     * still clears controlsVisible and hideHandler so a later showControls can schedule a new
     * hide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!locked) {
                mediaController.setVisibility(View.INVISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                playPauseImage.setVisibility(View.GONE);
                // Clears any running animation and starts the fade-out; its end listener then
                // shows the thin seekBar once the controller is no longer shown.
                startControlsAnimation(fadeOutAnimation);
            }
            controlsVisible = false;
            hideHandler = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSettings = UserPrefs.getInstance(ChillX.getInstance()).settings;
        // Reads the network preferences and the current connection type here, before onResume
        // needs them to choose a dialog.
        mobileConnected = userSettings.isStreamUsingWifi();
        wifiConnected = userSettings.isStreamUsingDatapack();
        networkType = NetworkUtils.getConnectionType(getApplicationContext());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // audioManager must be set before this line because the observer's constructor reads the
        // stream volume from it.
        volumeObserver = new VolumeObserver(this, new Handler());
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        // May open the system write-settings screen on API 23 and above; onResume retries the
        // setup when the user comes back.
        initBrightness();

        setContentView(R.layout.activity_player);
        hideHandler = new Handler();
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();
        drmHandler = new Handler();
        bandwidthMeter = new k();
        mediaSourceFactory = buildDataSourceFactory();
        handler = new Handler();
        watchHistory = new UserActionLogger(ChillX.getInstance());
        playWhenReady = true;
        unlockButton = (ImageView) findViewById(R.id.iv_video_player_unlock);
        unlockButton.setOnClickListener(this);
        lockButton = (ImageView) findViewById(R.id.iv_video_player_lock);
        lockButton.setOnClickListener(this);
        mediaController = findViewById(R.id.mediaController);
        // The controller stays hidden until the first ready state calls showControls.
        mediaController.setVisibility(View.GONE);
        seekBar = (SeekBar) findViewById(R.id.seekProgress);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(100);
        // The thin seekBar swallows every touch and its thumb is made fully transparent, so it
        // only displays progress; user seeking happens through controllerSeekBar.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View t, MotionEvent e) { return true; }
        });
        seekBar.getThumb().mutate().setAlpha(0);
        controllerSeekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        controllerSeekBar.setOnSeekBarChangeListener(seekBarListener);
        controllerSeekBar.setMax(100);
        topBar = (RelativeLayout) findViewById(R.id.videoPlayerTopBar);
        playPauseImage = (ImageView) findViewById(R.id.imgVwPlayPause);
        playPauseButton = (ImageView) findViewById(R.id.pause);
        touchLayer = (CustomRelativeLayout) findViewById(R.id.customRelativeLayout);
        brightnessVolumeLayout = (RelativeLayout) findViewById(R.id.rlBrightnessVolume);
        brightnessVolumeIcon = (ImageView) brightnessVolumeLayout.findViewById(R.id.ivBrightnessVolumeImage);
        brightnessVolumeText = (TextView) brightnessVolumeLayout.findViewById(R.id.tvBrightnessVolumeText);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        qualityButton = (TextView) findViewById(R.id.btn_video_quality);
        qualityButton.setOnClickListener(this);
        // Stays hidden until the first ready state finds track data in trackSelector.c, so the
        // quality click can only happen after preparePlayer has built trackSelector.
        qualityButton.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.txtVideoTitle);
        backArrow = (ImageView) findViewById(R.id.imgBackArrow);
        backArrow.setOnClickListener(this);
        currentTimeText = (TextView) findViewById(R.id.time_current);
        currentTimeText.setText("00:00");
        totalTimeText = (TextView) findViewById(R.id.time);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        guideLayout = (RelativeLayout) findViewById(R.id.rlVideoPlayerGuide);
        bufferingBar = (ProgressBar) findViewById(R.id.saranyuBuffering) ;
        bufferingBar.setVisibility(View.VISIBLE);
        // Hides the gesture guide after 5000 ms, or earlier when the user taps it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideLayout.setVisibility(View.GONE);
            }
        }, 5000);

        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideLayout.setVisibility(View.GONE);
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.video_player_toolbar_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The thin progress bar takes the place of the full controller whenever the
                // controller has been hidden.
                if(!mediaController.isShown()){
                    seekBar.setVisibility(View.VISIBLE);
                }else {
                    seekBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The intent must carry a MediaItem under "record"; every later step reads its label,
        // description, file id and position.
        videoRecord = (MediaItem) getIntent().getExtras().getSerializable("record");
        titleText.setText(videoRecord.getDescription());
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_video_quality:
                 // The selection dialog opens only when trackSelector.c is non-null and receives
                 // it directly.
                 if (trackSelector.c != null) {
                     qualitySelector.show(this, "" + getString(R.string.video_quality_title), trackSelector.c );
                 }
                 break;
            case R.id.fullscreen:
                // Flips the requested orientation from the current one and updates the icon at
                // once rather than waiting for a configuration change.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    updateFullscreenIcon(Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    updateFullscreenIcon(Configuration.ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.imgBackArrow:
                onBackPressed();
                break;
            case R.id.imgVwPlayPause:
                // player.b() chooses the branch: when true it shows the play icons, stops the
                // slow-connection timer and calls player.a(false); otherwise it shows the pause
                // icons, starts the timer and calls player.a(true).
                if(player.b()){
                    playPauseButton.setImageDrawable(getResources().getDrawable( R.drawable.play));
                    playPauseImage.setImageResource(R.drawable.play_big);
                    cancelSlowConnectionTimer();
                    player.a(false);
                } else {
                    playPauseButton.setImageDrawable(getResources().getDrawable( R.drawable.pause));
                    playPauseImage.setImageResource(R.drawable.pause_big);
                    startSlowConnectionTimer();
                    player.a(true);
                }
                break;
            case R.id.iv_video_player_lock:
                locked = true;
                // Dropping the handler reference lets the pending hideRunnable run as a no-op on
                // the views, because it checks locked first.
                if(hideHandler != null) {
                    hideHandler = null;
                }
                // While locked, this listener consumes every touch so no gesture can show the
                // controls or change volume or brightness.
                touchLayer.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                hideControls();
                mediaController.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                playPauseImage.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                // Only the unlock button and the thin progress bar remain visible, and the
                // orientation is fixed until unlock.
                OrientationHelper.lockOrientation(this);
                break;
            case R.id.iv_video_player_unlock:
                locked = false;
                unlockButton.setVisibility(View.GONE);
                mediaController.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                playPauseImage.setVisibility(View.VISIBLE);
                showControls();
                // Unlock hands touches back to this activity's onTouch and releases the
                // orientation to the user's setting.
                touchLayer.setOnTouchListener(this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            case R.id.pause:
                // Same toggle as the large play/pause image, so both buttons stay in sync through
                // the same icon updates.
                if(player.b()){
                    playPauseButton.setImageDrawable(getResources().getDrawable( R.drawable.play));
                    playPauseImage.setImageResource(R.drawable.play_big);
                    cancelSlowConnectionTimer();
                    player.a(false);
                } else {
                    playPauseButton.setImageDrawable(getResources().getDrawable( R.drawable.pause));
                    playPauseImage.setImageResource(R.drawable.pause_big);
                    startSlowConnectionTimer();
                    player.a(true);
                }
                break;
        }
    }

    /**
     * Called once in onCreate for mediaSourceFactory and again for type 0 sources in
     * preparePlayer, so that source gets its own factory instance.
     */
    private f.a_2 buildDataSourceFactory() {
        com.google.android.exoplayer2.h.o defaultBandwidthMeter = new com.google.android.exoplayer2.h.o(u.a(this, "ExoPlayerSample"), null);
        return new m(this, null, defaultBandwidthMeter);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // All gestures are ignored while locked, but true is still returned so the touch layer
        // keeps receiving the event stream.
        if(!locked) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Resetting the start point ends the swipe; the overlay is hidden and the
                    // controls are shown again when they are hidden at that moment.
                    touchStartY = 0;
                    brightnessVolumeLayout.setVisibility(View.GONE);
                    if (!controlsVisible) {
                        hideControls();
                        showControls();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchStartY = motionEvent.getY();
                    // A tap toggles the controls: if visible they fade out at once and the pending
                    // auto-hide reference is dropped, otherwise they are shown with a new
                    // five-second timer.
                    if (controlsVisible) {
                        mediaController.setVisibility(View.INVISIBLE);
                        topBar.setVisibility(View.INVISIBLE);
                        playPauseImage.setVisibility(View.GONE);
                        startControlsAnimation(fadeOutAnimation);
                        controlsVisible = false;
                        hideHandler = null;
                    } else {
                        showControls();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A vertical move of more than 100 pixels from touchStartY counts as one step;
                    // the right half of the view adjusts volume and the left half adjusts
                    // brightness.
                    if (Math.abs(motionEvent.getY() - touchStartY) > 100) {
                        hideControls();
                        mediaController.setVisibility(View.INVISIBLE);
                        seekBar.setVisibility(View.GONE);
                        topBar.setVisibility(View.INVISIBLE);
                        playPauseImage.setVisibility(View.GONE);
                        brightnessVolumeLayout.setVisibility(View.VISIBLE);
                        if (motionEvent.getX() > (view.getWidth() / 2)) {
                            brightnessVolumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.volumeup));
                            // Moving down, where Y grows, lowers volume by one down to 0; moving
                            // up raises it by one up to maxVolume, and at either limit the same
                            // value is written again.
                            if (motionEvent.getY() > touchStartY) {
                                if (currentVolume > 0) {
                                    currentVolume = currentVolume - 1;
                                    brightnessVolumeText.setText("" + currentVolume);
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                } else {
                                    brightnessVolumeText.setText("" + currentVolume);
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                                touchStartY = motionEvent.getY();
                            } else {
                                if (currentVolume < maxVolume) {
                                    currentVolume++;
                                    brightnessVolumeText.setText("" + currentVolume);
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                } else {
                                    brightnessVolumeText.setText("" + currentVolume);
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                                touchStartY = motionEvent.getY();
                            }
                        } else {
                            brightnessVolumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.brightness));
                            // Brightness moves in steps of 16 and the overlay shows brightness /
                            // 16, e.g. 200 going down becomes 184 and shows 11; going up stops
                            // adding once it reaches 240, so 239 becomes 255 and shows 15.
                            if (motionEvent.getY() > touchStartY) {
                                if (brightness >= 16) {
                                    brightness = brightness - 16;
                                    brightnessVolumeText.setText("" + (brightness / 16));
                                    setBrightness(brightness);
                                } else {
                                    brightnessVolumeText.setText("" + (brightness / 16));
                                    // Below 16 the stored value is kept, but the screen is set to
                                    // 0.
                                    setBrightness(0);
                                }
                                touchStartY = motionEvent.getY();
                            } else {
                                if (brightness < 240) {
                                    brightness = brightness + 16;
                                    brightnessVolumeText.setText("" + (brightness / 16));
                                    setBrightness(brightness);
                                } else {
                                    brightnessVolumeText.setText("" + (brightness / 16));
                                    setBrightness(brightness);
                                }
                                touchStartY = motionEvent.getY();
                            }
                        }
                    } else {
                        hideControls();
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // On grant the player is prepared directly and any failure is only printed, unlike
        // startPlayback, which shows an error dialog; on denial the activity closes.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                preparePlayer();
            } catch (WelmelixDrmException e) {
                e.printStackTrace();
            } catch (WelmelixEncrypterException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParserException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void preparePlayer() throws WelmelixDrmException, WelmelixEncrypterException, JSONException, ParserException {
        com.google.android.exoplayer2.e.h mediaSource = null;
        com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager = null;
        // The media URI comes from the record's label, while getStreamUrl is passed separately to
        // the DRM session manager.
        Uri uri = Uri.parse(videoRecord.getLabel());
        UUID drmSchemeUuid = ChillX.getInstance().getDrmUuid();

        // Check for existing player or need to instantiate one
        if(player == null) {
            // A DRM session manager is created only when the app supplies a DRM scheme UUID;
            // otherwise null is passed to f_2.a and the player is built without one.
            if(drmSchemeUuid != null){
                String licenseUrl = DrmConfig.licenseUrl;
                try {
                    drmSdk = WelmelixWVMSDKFactory.getInstance(this, false);
                    drmSdk.init(this, drmHandler, "YOUR_SITE_ID", DrmConfig.licenseKey);
                    drmSdk.setWelmelixEventListener(drmEventListener);
                } catch (WelmelixDrmException e) {
                    e.printStackTrace();
                }
                // Checked failures from creating the session manager are rethrown so startPlayback
                // can show them in the error dialog.
                try {
                    drmSessionManager = drmSdk.createDrmSessionManager(drmSchemeUuid, licenseUrl, uri, DrmConfig.providerName, videoRecord.getStreamUrl(), null);
                } catch (WelmelixDrmException e) {
                    throw e;
                } catch (WelmelixEncrypterException e) {
                    throw e;
                } catch (JSONException e) {
                    throw e;
                }

            }
            // Instantiate a newly adapted player
            com.google.android.exoplayer2.g.a_2.a_3 streamingSupport = new com.google.android.exoplayer2.g.a_2.a_3(bandwidthMeter);
            // trackSelector and qualitySelector are created only here, together with the player,
            // so they stay null until the first successful prepare.
            trackSelector = new c_2(streamingSupport);
            qualitySelector = new TrackSelectionDialog(trackSelector, streamingSupport);

            player = f_2.a(this, trackSelector, new com.google.android.exoplayer2.c_2(), drmSessionManager);
            player.a(playerListener);
            playerView.setPlayer(player);
            SurfaceView surface = playerView.getVideoSurfaceView();
            // SurfaceView.setSecure requires API 17; it keeps the video surface out of screenshots
            // and off non-secure displays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                surface.setSecure(true);
            }

            player.a(playWhenReady);
        }


        // A media source is built and passed to the player only when u.a returns false for this
        // URI.
        if (!u.a(this, new Uri[]{uri})) {
            // Choose the media source according to the type of the media file
            int type = u.i(uri.getLastPathSegment());
            // The type comes from u.i on the last path segment; 0 and 3 get different source
            // classes, and any other value throws IllegalStateException, which is unchecked and so
            // not caught by startPlayback's catch blocks.
            switch (type) {
                case 0:
                    mediaSource = new com.google.android.exoplayer2.e.b.c_2(uri, buildDataSourceFactory(),
                            new g.a_2(mediaSourceFactory), drmHandler);
                    break;
                case 3:
                    mediaSource = new com.google.android.exoplayer2.e.f(uri, mediaSourceFactory,
                            new com.google.android.exoplayer2.c.c_2(), drmHandler);
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }
            // Attach the source to the player and initiate playback
            player.a(mediaSource);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls player.a(false) and stops the progress loop; stopProgressUpdates also unregisters
        // the volume observer.
        if(player!=null) {
            player.a(false);
        }
        stopProgressUpdates();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Captures player.j() and player.i() before the activity leaves the foreground;
            // onResume and onDestroy rely on these values.
            savedPosition = player.j();
            durationMs = player.i();
            cancelSlowConnectionTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // A resume point is stored only past 30 seconds and before 95% of the duration, e.g. with
        // durationMs 600000 the limit is 570 s, so 200 s is stored while 580 s is not; otherwise a
        // saved action flagged true is written back.
        if(currentSeconds < (durationMs / 1000) * 0.95 && currentSeconds > 30){
            watchHistory.recordResume(videoRecord, currentSeconds);
        } else if (savedPlayback != null && savedPlayback.action) {
            watchHistory.recordAction(savedPlayback);
        }
        if (watchedSeconds > 0) {
            watchHistory.recordWatch(videoRecord, watchedSeconds);
        }
        // History is written before the player is released; the current play state is copied into
        // playWhenReady, and the player and selector references are cleared.
        if (player != null) {
            playWhenReady = player.b();
            player.e();
            player = null;
            trackSelector = null;
        }
        // The original brightness and mode are put back only when initBrightness saved them and
        // writing is still allowed.
        if (contentResolver != null && canWriteSettings()) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        }
        super.onDestroy();
    }

    private void showControls() {
        if(!locked) {
            mediaController.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            playPauseImage.setVisibility(View.VISIBLE);
            controlsVisible = true;
            // A new auto-hide is scheduled only when none is pending, so repeated calls do not
            // stack timers.
            if (hideHandler == null) {
                hideHandler = new Handler();
                hideHandler.postDelayed(hideRunnable, 5000);
            }
        }
    }

    /**
     * Clears any running animation first, so a fade-out always starts from the beginning on all
     * three views.
     */
    private void startControlsAnimation(Animation animation) {
        hideControls();
        mediaController.startAnimation(animation);
        topBar.startAnimation(animation);
        playPauseImage.startAnimation(animation);
    }

    private void hideControls() {
        mediaController.clearAnimation();
        topBar.clearAnimation();
        playPauseImage.clearAnimation();
    }

    /**
     * Writes the value to the system setting and also to the window, where it is scaled to 0..1,
     * e.g. 128 becomes about 0.502; without write permission only a toast appears.
     */
    private void setBrightness(int brightness) {
        boolean out = canWriteSettings();
        if (out) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            WindowManager.LayoutParams lp = window.getAttributes();
            float b = (float) brightness;
            lp.screenBrightness = b / 255;
            window.setAttributes(lp);
        } else {
            Toast.makeText(getApplication(), getString(R.string.grant_permission_brightness), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before API 23 no runtime check exists, so writing is assumed to be allowed.
     */
    private boolean canWriteSettings() {
        boolean out = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            out = Settings.System.canWrite(this);
        }
        return out;
    }

    private void initBrightness() {
        // Without permission on API 23 and above, this opens the system screen for this package
        // and leaves contentResolver null, which tells onResume to retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            contentResolver = getContentResolver();
            window = this.getWindow();
            try {
                originalBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                //to get the brightness mode i.e. auto or manual brightness
                brightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);

                //to change the brightness mode to manual
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                //to get the current brightness i.e. lcd brightness
                brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                // Values above 255 are clamped so the 16-step gesture arithmetic stays within
                // 0..255.
                if (brightness > 255) {
                    brightness = 255;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateFullscreenIcon(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenButton.setImageResource(R.drawable.fullscreen_strech);
        } else {
            fullscreenButton.setImageResource(R.drawable.fullscreen_shrink);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateFullscreenIcon(Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateFullscreenIcon(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private e_2.a_2 playerListener = new e_2.a_2() {

        @Override
        public void onTimelineChanged(r timeline, Object manifest) {


        }


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Every state change, including errors, cancels the slow-connection toast, so it fires
            // only if the player reports nothing for 15 seconds.
            cancelSlowConnectionTimer();
            switch (playbackState) {
                case stateIdle:
                    break;
                case stateBuffering:
                    break;
                case stateReady:
                    // Passes the saved position, times 1000, to player.a once on the first ready
                    // state after the user chose resume.
                    if (resumeFromSaved) {
                        player.a((long) (videoRecord.position * 1000));
                        resumeFromSaved = false;
                    }
                    totalTimeText.setText(String.format("%s", formatDuration(player.i())));
                    seekBar.setVisibility(View.GONE);
                    // progressHandler is null only before the first ready state or after
                    // stopProgressUpdates, so the loop and the control wiring are set up once per
                    // run.
                    if(progressHandler==null) {
                        bufferingBar.setVisibility(View.GONE);
                        progressHandler = new Handler();
                        Runnable progressUpdate = new Runnable() {
                            int lastSecond;
                            @Override
                            public void run() {
                                // Percent is worked out as millis / durationSeconds * 100, then
                                // divided by 1000, e.g. 30000 ms of a 600 s video gives 5000, then
                                // 5, matching the bars' maximum of 100.
                                int millis = (int) player.j();
                                int second = millis / 1000;
                                currentSeconds = millis / 1000;
                                int durationSeconds = (int) (player.i() / 1000);
                                int percentage = (int) ((float) millis / durationSeconds * 100);
                                currentTimeText.setText(formatTime(millis));
                                totalTimeText.setText(formatTime(durationSeconds * 1000));
                                    seekBar.setProgress(percentage / 1000);
                                    controllerSeekBar.setProgress(percentage / 1000);

                                    // lastSecond starts at 0; only advances of one or two seconds
                                    // count, so a seek from 10 to 70 s (delta 60) or a pause
                                    // (delta 0) adds nothing.
                                    int delta = second - lastSecond;
                                    if (delta == 1 || delta == 2) {
                                        watchedSeconds += delta;
                                    }
                                    lastSecond = second;
                                progressHandler.postDelayed(this, 1000);
                            }
                        };
                        progressHandler.postDelayed(progressUpdate, 1000);
                        // The quality button is revealed only when the selector has track data to
                        // offer.
                        if (trackSelector.c != null) {
                            qualityButton.setVisibility(View.VISIBLE);
                        }
                        showControls();
                        // Play/pause, fullscreen and touch handlers are attached only now, so taps
                        // before the first ready state have no effect.
                        playPauseButton.setOnClickListener(PlayerActivity.this);
                        playPauseImage.setOnClickListener(PlayerActivity.this);
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        playPauseImage.setImageResource(R.drawable.pause_big);
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        playPauseImage.setImageResource(R.drawable.pause_big);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            fullscreenButton.setImageResource(R.drawable.fullscreen_strech);
                        }else{
                            fullscreenButton.setImageResource(R.drawable.fullscreen_shrink);
                        }

                        fullscreenButton.setOnClickListener(PlayerActivity.this);
                        touchLayer.setOnTouchListener(PlayerActivity.this);
                    }
                    break;
                case stateEnded:
                    // Stopping at the end leaves progressHandler null, so a later ready state
                    // starts a fresh loop.
                    stopProgressUpdates();
                    break;
            }
        }

        @Override
        public void n_() {
        }

        @Override
        public void onPlayerError(d_2 error) {
            cancelSlowConnectionTimer();
        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }
    };

    @Override
    public final void onPositiveDismiss(String dialog) {
        // Choosing resume stores the saved position in savedPosition and sets the flag the ready
        // state reads; the stream dialog's positive choice closes the activity.
        if ("continuePlayingDialog".equals(dialog)) {
            com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Resumed"));
            dismissResumeDialog();
            resumeFromSaved = true;
            savedPosition = (long) (videoRecord.position * 1000);
            startPlayback();
        } else if ("streamUsingDialog".equals(dialog)) {
            dismissStreamDialog();
            finish();
        }
    }

    @Override
    public final void onPositiveClick(String dialog, int selection) {
    }

    @Override
    public final void onNegativeDismiss(String dialog) {
        // Choosing restart plays from the start and writes the saved action back through
        // watchHistory.
        if ("continuePlayingDialog".equals(dialog)) {
            dismissResumeDialog();
            resumeFromSaved = false;
            startPlayback();
            watchHistory.recordAction(savedPlayback);
        } else if ("streamUsingDialog".equals(dialog)) {
            // Continuing past the network dialog leads on to the resume check.
            dismissStreamDialog();
        }
    }

    @Override
    public final void onNegativeClick(String dialog, int selection) {
    }

    /** Helper to stop handling the media progression */
    public final void stopProgressUpdates() {
        if(progressHandler!=null) {
            // Removes every pending progress callback; clearing the field lets the next ready
            // state start the loop again.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        getContentResolver().unregisterContentObserver(volumeObserver);
    }

    private void dismissStreamDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("streamUsingDialog");

        if(dialog!=null) {
            dialog.dismiss();
        }
        // Always continues to the resume check after the network dialog, whether or not the
        // fragment was still found.
        checkResumePoint();
    }

    private void checkResumePoint() {
        // Looks up the Resume action stored for this file id; only an action flagged true triggers
        // the resume dialog.
        savedPlayback = UserPrefs.getInstance((ChillX) this.getApplication()).getActionManager().getAction(videoRecord.getFileId(), UserAction.ActionType.Resume);
        if(savedPlayback !=null && savedPlayback.action == true) {
            // Copies the saved position into the record, where the resume choice and the ready
            // state read it.
            videoRecord.position = ((ResumeItem) savedPlayback).position;
            Resources res = getResources();
            AlertDialogFragment.newInstance(this, videoRecord.getDescription(),
                    res.getString(R.string.continue_playing_msg),
                    res.getString(R.string.resume),
                    res.getString(R.string.restart), false).show(getSupportFragmentManager(), "continuePlayingDialog");
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        // The first call builds the player and any failure is shown in the DRM error dialog; later
        // calls only pass true to player.a. Both paths arm the slow-connection timer.
        if(player == null) {
            try {
                preparePlayer();
            } catch (WelmelixDrmException e) {
                e.printStackTrace();
                showPrepareError(e);
            } catch (WelmelixEncrypterException e) {
                e.printStackTrace();
                showPrepareError(e);
            } catch (JSONException e) {
                e.printStackTrace();
                showPrepareError(e);
            } catch (ParserException e) {
                e.printStackTrace();
                showPrepareError(e);
            }
        } else {
            player.a(true);
        }
        startSlowConnectionTimer();
    }

    private void showPrepareError(Exception e) {
        // Hides the spinner so the error dialog is the only feedback left on screen.
        bufferingBar.setVisibility(View.GONE);
        drmEventListener.onDrmSessionManagerError(e);
    }

    private void dismissResumeDialog() {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("continuePlayingDialog");
        if (dialog != null) {
            dialog.dismiss();
            getFragmentManager().executePendingTransactions();
        }
    }

    public final void startSlowConnectionTimer() {
        // No timer is armed when there is no connection; otherwise a toast appears after 15 s
        // unless cancelSlowConnectionTimer runs first.
        if( networkType != NetworkUtils.ConnectionType.NOT_CONNECTED ) {
            slowConnectionHandler = new Handler();
            Runnable slowConnectionRunnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable stays queued after a cancel; this null check is what silences
                    // it.
                    if (slowConnectionHandler != null) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.network_call_slow_connection_message),
                                Toast.LENGTH_SHORT).show();
                    }
                    cancelSlowConnectionTimer();
                }
            };
            slowConnectionHandler.postDelayed(slowConnectionRunnable, 15000);
        }
    }

    public final void cancelSlowConnectionTimer() {
        if(slowConnectionHandler != null) {
            slowConnectionHandler = null;
        }
    }

    /**
     * Same format as formatDuration but reuses formatBuilder, e.g. 3725000 gives "1:02:05" and
     * 65000 gives "01:05"; setLength(0) keeps earlier output from being prepended.
     */
    String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private WelmelixEventListener drmEventListener = new WelmelixEventListener() {
        @Override
        public void onDrmSessionManagerError(Exception e) {
            android.support.v7.app.AlertDialog.Builder errorMsgBox = new android.support.v7.app.AlertDialog.Builder(PlayerActivity.this);
            errorMsgBox.setTitle("DrmManager Error");
            // Each known DRM error type gets a one-button dialog; a server error adds its error
            // code, and a device-time error gets a non-cancelable dialog whose OK button closes
            // the activity.
            if (e instanceof NetworkConnectedException) {
                errorMsgBox.setMessage(e.getMessage());
            } else if (e instanceof WelmelixDrmException) {
                errorMsgBox.setMessage(e.getMessage());
            } else if (e instanceof WelmelixEncrypterException) {
                errorMsgBox.setMessage(e.getMessage());
            } else if (e instanceof WelmelixServerResponseException) {
                WelmelixServerResponseException ex = (WelmelixServerResponseException) e;
                String message = "errorCode : " + ex.getErrorCode() + "\n" + "message : " + ex.getMessage();
                errorMsgBox.setMessage(message);
            } else if (e instanceof KeysExpiredException) {
                errorMsgBox.setMessage("license has been expired. please remove the license first and try again.");
                errorMsgBox.setPositiveButton("OK", null);
                Dialog dialog = errorMsgBox.create();
                dialog.show();
                return;
            } else if (e instanceof DetectedDeviceTimeModifiedException) {
                errorMsgBox.setMessage("Device time has been changed. go to [Settings] > [Date & time] and use [Automatic date & time] and Connect Internet");
                errorMsgBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) { finish();}});
                Dialog dialog = errorMsgBox.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            } else {
                errorMsgBox.setMessage(e.getMessage());
            }
            errorMsgBox.setPositiveButton("OK", null);
            Dialog dialog = errorMsgBox.create();
            dialog.show();
        }

        @Override
        public void onDrmKeysLoaded(Map<String, String> drmInfo) {
            // Builds "key : value" lines joined by newlines, with no newline after the last entry.
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<String> itr = drmInfo.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (itr.hasNext()) {
                    stringBuilder.append(key).append(" : ").append(drmInfo.get(key)).append("\n");
                } else {
                    stringBuilder.append(key).append(" : ").append(drmInfo.get(key));
                }
            }
        }
    };
    private VolumeObserver volumeObserver;

    /**
     * Registered in onCreate on Settings.System.CONTENT_URI with descendants, so volume changes
     * made outside the gesture update currentVolume and the next swipe starts from the real level.
     */
    public final class VolumeObserver extends ContentObserver {
        int volume;
        Context context;
        public VolumeObserver(Context c, Handler handler) {
            super(handler);
            context = c;
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            startSlowConnectionTimer();
        }
        public void onStopTrackingTouch(SeekBar bar) {
        }
        // Both bars share this listener, but only controllerSeekBar can report user changes
        // because the thin bar consumes its touches.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // A user has moved the playback level manually
            if (fromUser) {
                if (progress == 0) {
                    progress = 0;
                } else {
                    // Scales the 0..100 progress by player.i() / 100 in long arithmetic, e.g. with
                    // 600000 progress 25 gives 25 * 6000 = 150000.
                    progress = (int) (progress * (player.i() / 100));
                }
                player.a((long) progress);
            }
        }
    };
}
