package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's player interface, under the names the code uses (the library is not
 * served). States: 1 idle, 2 buffering, 3 ready, 4 ended.
 */
public interface e_2 {

    /** Hears the player's events. */
    interface a_2 {
        void onTimelineChanged(r timeline, Object manifest);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** The selected tracks changed. */
        void n_();

        void onPlayerError(d_2 error);

        void onPositionDiscontinuity();

        void onLoadingChanged(boolean isLoading);
    }
}
