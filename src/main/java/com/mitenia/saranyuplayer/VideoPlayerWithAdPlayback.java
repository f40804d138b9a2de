/*
 * Holds one PlayerControls content player and an ad UI container, both handed over by init, which
 * must run before anything touches videoPlayer. Pausing for an ad stores the content position and
 * stops the player; resuming reloads the stored URL, seeks to that position and plays. Player
 * events arrive through ContentCallbacks, which forwards them to the one listener of each kind and
 * drives a main-thread Runnable reporting the position each second. isAdDisplayed, set when an ad
 * plays, holds back completion, prepared and position reports.
 */
package com.mitenia.saranyuplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * A layout holding the content player and the ad UI container. It switches between content and
 * ads, keeps the content position across an ad and reports content events to its listeners.
 */
public class VideoPlayerWithAdPlayback extends RelativeLayout {

    /** Info code of the once-a-second content position report. */
    static final int INFO_CONTENT_POSITION = 102;

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    public interface OnContentPreparedListener {
        void onContentPrepared();
    }

    public interface OnErrorListener {
        void onError();
    }

    public interface OnContentInfoListener {
        void onContentInfo(int what, int position);
    }

    public PlayerControls videoPlayer;
    public String contentVideoUrl;
    /**
     * Set by AdPlayer.playAd and cleared only by resumeContentAfterAdPlayback; stopAd leaves it
     * set.
     */
    public boolean isAdDisplayed;
    /** True while content (not an ad) is playing. */
    public boolean playbackActive;

    private ViewGroup adUiContainer;
    /**
     * Milliseconds from videoPlayer; it starts at 0, so a resume with nothing saved plays from the
     * beginning.
     */
    private int savedContentPosition;
    private OnContentCompleteListener contentCompleteListener;
    private OnContentPreparedListener contentPreparedListener;
    private OnErrorListener errorListener;
    private OnContentInfoListener contentInfoListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionReport = new PositionReport();

    public VideoPlayerWithAdPlayback(Context context) {
        super(context);
    }

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Takes the content player view and the ad UI container and listens to the player. */
    void init(View contentPlayer, View adUi) {
        // The casts throw ClassCastException unless the content view implements PlayerControls and
        // the ad view is a ViewGroup.
        videoPlayer = (PlayerControls) contentPlayer;
        adUiContainer = (ViewGroup) adUi;
        videoPlayer.setPlayerCallbacks(new ContentCallbacks());
    }

    public boolean getIsAdDisplayed() {
        return isAdDisplayed;
    }

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    /** Remembers where the content is, to go on from there after an ad. */
    public void savePosition() {
        // Before init videoPlayer is null, so this throws NullPointerException.
        savedContentPosition = videoPlayer.getCurrentPosition();
    }

    public void setContentVideoPath(String url) {
        contentVideoUrl = url;
    }

    /** Leaves the content for an ad: saves its position and stops it. */
    public void pauseContentForAdPlayback() {
        savePosition();
        playbackActive = false;
        // Cancelled before stopPlayback so no position report runs against the stopped player.
        handler.removeCallbacks(positionReport);
        videoPlayer.stopPlayback();
    }

    /** Goes back to the content after an ad, from where it was left. */
    public void resumeContentAfterAdPlayback() {
        isAdDisplayed = false;
        // A null or empty URL leaves nothing to resume, so the player is left untouched, though
        // the ad flag is already cleared.
        if (contentVideoUrl == null || contentVideoUrl.isEmpty()) {
            return;
        }
        videoPlayer.setVideoPath(contentVideoUrl);
        // savedContentPosition is used as it stands, so a changed stream resumes at the old
        // stream's time.
        videoPlayer.seekTo(savedContentPosition);
        videoPlayer.play();
        playbackActive = true;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return new AdPlayer();
    }

    public ContentProgressProvider getContentProgressProvider() {
        return new ContentProgressProvider() {
        };
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        contentCompleteListener = listener;
    }

    public void setOnContentPreparedListener(OnContentPreparedListener listener) {
        contentPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnContentInfoListener(OnContentInfoListener listener) {
        contentInfoListener = listener;
    }

    /** Shows the ad UI while an ad plays on it. */
    private final class AdPlayer implements VideoAdPlayer {
        @Override
        public void playAd() {
            // From here content completion, prepared and position reports are held back until
            // content resumes.
            isAdDisplayed = true;
            if (adUiContainer != null) {
                adUiContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void stopAd() {
            if (adUiContainer != null) {
                adUiContainer.setVisibility(View.GONE);
            }
        }
    }

    private final class ContentCallbacks implements PlayerControls.PlayerCallbacks {
        @Override
        public void onPlay() {
            // Play and resume both restart the one-second countdown, so the first report comes a
            // second after playback starts.
            startReports();
        }

        @Override
        public void onPause() {
            handler.removeCallbacks(positionReport);
        }

        @Override
        public void onResume() {
            startReports();
        }

        @Override
        public void onComplete() {
            handler.removeCallbacks(positionReport);
            // A completion during an ad is ignored, and playbackActive is cleared only when a
            // listener is set.
            if (!isAdDisplayed && contentCompleteListener != null) {
                playbackActive = false;
                contentCompleteListener.onContentComplete();
            }
        }

        @Override
        public void onError() {
            // Errors reach the listener even during an ad, unlike completion and prepared.
            handler.removeCallbacks(positionReport);
            if (errorListener != null) {
                errorListener.onError();
            }
        }

        @Override
        public void onPrepared() {
            if (!isAdDisplayed && contentPreparedListener != null) {
                contentPreparedListener.onContentPrepared();
            }
            // Reports start even when the prepared event was held back for an ad, though
            // PositionReport stays silent until the ad ends.
            startReports();
        }

        @Override
        public void onProgress(int what, int extra) {
            // Forwarded without the ad check, so the listener may get player info during an ad.
            if (contentInfoListener != null) {
                contentInfoListener.onContentInfo(what, extra);
            }
        }
    }

    private void startReports() {
        // Removing first keeps at most one report pending, however often play, resume or prepared
        // fire.
        handler.removeCallbacks(positionReport);
        handler.postDelayed(positionReport, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting report so the Handler does not keep running it after the view
        // leaves the window.
        handler.removeCallbacks(positionReport);
        super.onDetachedFromWindow();
    }

    /** Reports the content position every second while content plays. */
    private final class PositionReport implements Runnable {
        @Override
        public void run() {
            if (!isAdDisplayed && contentInfoListener != null) {
                // Example: content at 65000 ms gives onContentInfo(102, 65000).
                contentInfoListener.onContentInfo(INFO_CONTENT_POSITION, videoPlayer.getCurrentPosition());
            }
            // Re-posted even during an ad, so reports resume by themselves when the ad ends, until
            // a pause, stop, error, completion or detach removes it.
            handler.postDelayed(this, 1000);
        }
    }
}
