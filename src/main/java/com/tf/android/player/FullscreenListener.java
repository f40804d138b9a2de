/*
 * A click handler that toggles VideoPlayer's fullscreen mode, setting the flag and applying the
 * layout change together. It skips the toggle unless the player's activity exists and is not
 * finishing. It then picks the button icon and restarts the five-second controls timeout.
 */
package com.tf.android.player;

import android.view.View;

import com.tf.android.dash.library.VideoPlayer;
import com.tf.resources.Resources2;

final class FullscreenListener implements View.OnClickListener {
    final PlayerControls controls;
    
    @Override
    public final void onClick(View v) {
        VideoPlayer player = VideoPlayer.getInstance();
        if (player.activity != null && !player.activity.isFinishing()) {
            if (!player.fullscreen) {
                player.setFullscreen(true);
                player.applyFullscreen(true);
            } else {
                player.setFullscreen(false);
                player.applyFullscreen(false);
            }
        }
        // The flag is read again after the toggle, so the icon matches the real state even when
        // the toggle was skipped.
        if (VideoPlayer.getInstance().fullscreen) {
            controls.fullscreenButton.setImageResource(Resources2.Drawables.ic_action_return_from_full_screen);
        } else {
            controls.fullscreenButton.setImageResource(Resources2.Drawables.ic_action_full_screen);
        }
        controls.showControls(5000);
    }
    
    FullscreenListener(PlayerControls caller) {
        controls = caller;
    }
}
