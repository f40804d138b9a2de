/*
 * Holds listener contracts only; the private constructor keeps anyone from making an instance.
 */
package com.longtailvideo.jwplayer.player;

/**
 * Events of the native player that PlayerWrapper hands on.
 */
public final class PlayerEvents {

    private PlayerEvents() {
    }

    /** States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. */
    public interface StateListener {
        /**
         * playbackState uses the numbering in the comment above; playWhenReady is the player's
         * play flag sent alongside it.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }
}
