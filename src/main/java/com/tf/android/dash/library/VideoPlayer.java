/*
 * A lazily created singleton. Callers set activity, container, controls and listeners on the
 * public fields, then call play, which rebuilds the container's children and starts a new
 * DashPlayer. Callbacks check that they come from the current DashPlayer, so results from a
 * replaced one are dropped. The MediaController methods forward to that player and return neutral
 * values before one exists. The fullscreen methods change the window and lock the orientation for
 * RotationListener to release.
 */
package com.tf.android.dash.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.tf.android.dash.library.manifest.Manifest;
import com.tf.android.player.PlayerComponent;
import com.tf.android.player.SubtitleView;
import com.tf.android.player.VideoComponent;
import com.tf.resources.Resources2;

import java.io.IOException;
import java.util.Map;

/**
 * The DASH player as the app sees it: one instance, given an activity, a container and
 * controls, that plays a manifest URL in the container and reports to the controls.
 */
public final class VideoPlayer implements MediaController.MediaPlayerControl {

    private static VideoPlayer instance;

    /** When set, errors only hide {@link #overlayView} and show no text. */
    public static boolean overlayMode;

    public Activity activity;
    public Context context;
    public FrameLayout container;
    public PlayerComponent controls;
    public String registrationId;
    /** Sent with the manifest request. */
    public Map<String, String> headers;
    public PlayerEventListener eventListener;
    public QualityListener callback;

    public ViewGroup rootView;
    public View overlayView;
    public PlayerComponent mediaController;
    public LoadingIndicator loadingIndicator;
    public ProgressDialog progressDialog;
    public PlayerView mediaPlayer;
    public VideoRenderer renderer;
    public Surface surface;
    public SurfaceHolder surfaceHolder;
    public boolean hasError;
    public boolean fullscreen;

    int orientationState;
    RotationListener orientationListener;

    private DashPlayer dashPlayer;
    private VideoComponent videoComponent;

    private VideoPlayer() {
    }

    /**
     * synchronized so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    /**
     * Builds the player's views in the container (video, subtitles, loader, controls) and starts
     * loading the manifest at {@code url}; playback starts from {@code startMs} once the surface
     * is ready. Buffer values of 0 or less take the defaults.
     */
    public void play(String url, QualityListener callback, int startMs, int loadControlBuffer, int minBufferMs) {
        this.callback = callback;
        // The previous player is released first, so only one loads and plays at a time.
        if (dashPlayer != null) {
            dashPlayer.release();
        }
        context = activity;
        hasError = false;
        // play needs activity and container set beforehand; with a null container the
        // removeAllViews call throws.
        rootView = container;
        rootView.removeAllViews();

        // Children are added in drawing order, each filling the container: video at the bottom,
        // then subtitles, the loader, and the controls on top.
        videoComponent = new VideoComponent();
        addToRoot(videoComponent.createView());
        addToRoot(new SubtitleView().createView());
        loadingIndicator = new LoadingIndicator();
        addToRoot(loadingIndicator.createView());
        mediaController = controls;
        if (controls != null) {
            addToRoot(controls.createView());
        }
        mediaPlayer = new PlayerView(rootView);

        // The rotation listener is created once and kept across later calls to play.
        if (orientationListener == null) {
            orientationListener = new RotationListener(this, activity);
        }

        dashPlayer = new DashPlayer(activity, url, startMs, loadControlBuffer, minBufferMs);
        dashPlayer.playerView = mediaPlayer;
        dashPlayer.requestPlay();
        // The loader appears before prepare starts loading, and onPlayerStateChanged hides it when
        // the core reports state 4.
        setLoading(true);
        dashPlayer.prepare();
    }

    private void addToRoot(View view) {
        // Views returned as null are skipped.
        if (view != null) {
            rootView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called with the parsed manifest: reports the tracks, sets up the video renderer on the
     * selected video set and hands it to the player core.
     */
    public void onManifestLoaded(DashPlayer player, Manifest manifest, long bandwidth) {
        // A player that play has since replaced, or one whose core is gone, is ignored, so a stale
        // manifest never touches the new views.
        if (player != dashPlayer || player.player == null) {
            return;
        }
        player.onManifestLoaded(manifest);
        VideoRenderer video = new VideoRenderer(player, manifest, DashPlayer.selectedVideoTrack, bandwidth);
        // The array has two slots and the video renderer takes index 1, the index that selectTrack
        // and selectTracks address.
        player.renderers = new Renderer[2];
        player.renderers[1] = video;
        player.activity = video;
        renderer = video;
        player.attachRenderer();
        player.loading = true;
        // A positive savedPosition is sought right after the renderer is attached; zero or less
        // starts from the beginning.
        if (DashPlayer.savedPosition > 0) {
            player.seekTo(DashPlayer.savedPosition);
        }
        if (surface != null && surface.isValid()) {
            video.onSurfaceAvailable();
        }
    }

    public void onManifestError(DashPlayer player, IOException e) {
        // Errors from a replaced player are dropped. The IOException is wrapped so that it takes
        // the same error path as playback failures.
        if (player == dashPlayer) {
            player.onPlayerError(new PlaybackException(e));
        }
    }

    void onPlayerStateChanged(int playbackState) {
        // The loader is hidden on ready even when no event listener is set.
        if (playbackState == 4) {
            setLoading(false);
        }
        if (eventListener == null) {
            return;
        }
        switch (playbackState) {
            case 2:
            case 3:
                eventListener.hidePlayButton();
                break;
            case 4:
                // Ready while paused reports nothing. While playing, progress is the position as a
                // percent of the duration: 45,000 of 180,000 ms gives 25, and the result is 0
                // while the duration is not positive.
                if (isPlaying()) {
                    eventListener.onPlaybackStarted();
                    int duration = getDuration();
                    eventListener.onProgressPercent(duration > 0 ? (int) (100L * getCurrentPosition() / duration) : 0);
                }
                break;
            case 5:
                eventListener.onPlaybackStopped();
                break;
            default:
                break;
        }
    }

    void onVideoSizeChanged(int width, int height) {
        if (videoComponent != null) {
            videoComponent.onVideoSizeChanged(width, height);
        }
    }

    public void setLoading(boolean loading) {
        if (loadingIndicator != null) {
            if (loading) {
                loadingIndicator.show();
            } else {
                loadingIndicator.hide();
            }
        }
    }

    /** Shows {@code message} over the player. */
    public void showError(String message) {
        if (activity == null || rootView == null) {
            return;
        }
        // The error view is added last, so it draws over the video and controls; nothing is shown
        // before play has set rootView.
        View error = activity.getLayoutInflater().inflate(Resources2.Layouts.errortext, rootView, false);
        ((TextView) error.findViewById(Resources2.Ids.errorTextView)).setText(message);
        rootView.addView(error);
    }

    /**
     * Only records the flag that onControlsHidden reads; the window itself changes only in
     * applyFullscreen.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Switches the window to or from fullscreen and locks the screen to landscape or portrait
     * until the device is turned to match; RotationListener then releases the lock.
     */
    public void applyFullscreen(boolean fullscreen) {
        // Entering fullscreen locks to sensor landscape and leaving locks to portrait, each paired
        // with its orientationState value. The listener is then enabled so it can release the lock
        // once the device matches. play must have run first, or orientationListener is null.
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            orientationState = OrientationState.LOCKED_PORTRAIT_Unreverse;
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationState = OrientationState.LOCKED_PORTRAIT_Reverse;
        }
        orientationListener.enable();
    }

    /** In fullscreen, hides the system bars again once the controls are gone. */
    public void onControlsHidden() {
        if (fullscreen && activity != null) {
            // The system clears these decor-view flags again when the user touches the screen, so
            // they are reapplied each time the controls hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /** Plays the video representation of {@code bitrate} (type 2 = video) of the current set. */
    public void selectTrack(int period, int type, int bitrate) {
        // Ignored until a manifest has set the renderers. The bitrate goes to renderer 1 as a
        // message, so it is applied on the player thread.
        if (type == 2 && dashPlayer != null && dashPlayer.player != null && dashPlayer.renderers != null
                && dashPlayer.renderers[1] != null) {
            dashPlayer.player.sendMessage(dashPlayer.renderers[1], VideoRenderer.MSG_FIX_BITRATE, bitrate);
        }
    }

    /** Gives the renderers at these indexes back to the adaptive choice. */
    public void selectTracks(int[] rendererIndexes) {
        if (dashPlayer == null || dashPlayer.player == null || dashPlayer.renderers == null) {
            return;
        }
        for (int index : rendererIndexes) {
            // Indexes past the array and empty slots are skipped, so index 0 has no effect while
            // onManifestLoaded fills only slot 1.
            if (index < dashPlayer.renderers.length && dashPlayer.renderers[index] != null) {
                dashPlayer.player.sendMessage(dashPlayer.renderers[index], VideoRenderer.MSG_AUTO, null);
            }
        }
    }

    @Override
    public void start() {
        if (dashPlayer != null) {
            dashPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (dashPlayer != null) {
            dashPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Before play, the duration is -1 and the position 0, so callers computing a percentage
        // must check for a positive duration first.
        return dashPlayer == null ? -1 : dashPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return dashPlayer == null ? 0 : dashPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        if (dashPlayer != null) {
            dashPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return dashPlayer != null && dashPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return dashPlayer == null ? 0 : dashPlayer.getBufferPercentage();
    }

    /**
     * The controller is told that every transport action is available, whatever the stream.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
