/*
 * Runs the control timers on the main looper, so hiding and progress updates touch views on the UI
 * thread. The repeat stops as soon as the bar is being dragged or the control layout is missing or
 * hidden; only a new message 2 starts it again.
 */
package com.tf.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Timing of the controls: message 1 hides them, message 2 refreshes the progress and repeats
 * every second while they are shown and the bar is not dragged.
 */
final class ControlsHandler extends Handler {
    private final PlayerControls controls;

    ControlsHandler(PlayerControls controls) {
        super(Looper.getMainLooper());
        this.controls = controls;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                controls.hide();
                break;
            case 2:
                int position = controls.updateProgress();
                if (!controls.seeking && controls.controlLayout != null && controls.controlLayout.isShown()) {
                    // The delay lines the next refresh up with the next multiple of 1000 in the
                    // returned position: at 3250 it waits 750, so the refresh falls near 4000.
                    sendMessageDelayed(obtainMessage(2), 1000 - (position % 1000));
                }
                break;
            default:
                break;
        }
    }
}
