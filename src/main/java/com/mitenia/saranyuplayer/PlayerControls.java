/*
 * Lets VideoPlayerWithAdPlayback drive any content player view and receive its events through the
 * PlayerCallbacks it registers with setPlayerCallbacks.
 */
package com.mitenia.saranyuplayer;

/**
 * A content player the ad-aware player drives, and the events it reports.
 */
public interface PlayerControls {

    interface PlayerCallbacks {
        void onPlay();
        void onPause();
        void onResume();
        void onComplete();
        void onError();
        void onPrepared();
        /** A player info event: {@code what} and its {@code extra} value. */
        void onProgress(int what, int extra);
    }

    void play();
    void start();
    void pause();
    void stopPlayback();
    /**
     * Positions and durations are int milliseconds, matching the position the layout saves.
     */
    void seekTo(int positionMs);
    int getCurrentPosition();
    int getDuration();
    void setVideoPath(String path);
    void setPlayerCallbacks(PlayerCallbacks callbacks);
}
