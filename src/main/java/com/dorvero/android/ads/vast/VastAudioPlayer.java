/*
 * A MediaPlayer that reports position and duration through PlaybackProgress; stopPlayback stops if
 * possible and always releases the player.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

import com.dorvero.android.ads.common.vast.PlaybackProgress;

public class VastAudioPlayer extends MediaPlayer implements PlaybackProgress {

    @Override
    public int fetchCurrentPosition() {
        return this.getCurrentPosition();
    }

    @Override
    public int fetchVideoDuration() {
        return getDuration();
    }

    public void stopPlayback() {
        try {
            stop();
        } catch (IllegalStateException e) {
            // Player was not in a stoppable state; release it anyway.
        }
        release();
    }
}
