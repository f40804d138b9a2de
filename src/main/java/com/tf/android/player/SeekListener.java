/*
 * Links seek bar drags to the player. Starting a drag shows the controls with no timeout and sets
 * seeking, so updateProgress stops overwriting the bar, and it removes message 2. Ending a drag
 * clears seeking, refreshes the progress and icon, restarts the five-second timeout and sends
 * message 2 again. Each user change seeks at once while canSeek is set.
 */
package com.tf.android.player;

import android.widget.SeekBar;

import com.tf.android.dash.library.VideoPlayer;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerControls controls;
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || !controls.canSeek) {
            return;
        }

        long duration = VideoPlayer.getInstance().getDuration();
        // Progress is in thousandths, so 250 on a 360000 ms duration seeks to 90000 ms. The long
        // math keeps duration times progress from overflowing an int.
        long newposition = (duration * progress) / 1000L;
        VideoPlayer.getInstance().seekTo((int) newposition);
        if (controls.playingTimeView != null) {
            controls.playingTimeView.setText(PlayerControls.formatTime((int) newposition));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        controls.showControls(0);
        controls.seeking = true;
        controls.handler.removeMessages(2);
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        controls.seeking = false;
        controls.updateProgress();
        controls.updatePlayButton();
        controls.showControls(5000);
        controls.handler.sendEmptyMessage(2);
    }
    
    SeekListener(PlayerControls caller) {
        controls = caller;
    }
}
