/*
 * A click handler that pauses a playing VideoPlayer or starts a stopped one. It then updates the
 * play/pause icon and restarts the five-second controls timeout.
 */
package com.tf.android.player;

import android.view.View;

import com.tf.android.dash.library.VideoPlayer;

final class PlayPauseListener implements View.OnClickListener {
    final PlayerControls controls;
    
    @Override
    public final void onClick(View v) {
        if (VideoPlayer.getInstance().isPlaying()) {
            VideoPlayer.getInstance().pause();
        } else {
            VideoPlayer.getInstance().start();
        }
        controls.updatePlayButton();
        controls.showControls(5000);
    }
    
    PlayPauseListener(PlayerControls caller) {
        controls = caller;
    }
}
