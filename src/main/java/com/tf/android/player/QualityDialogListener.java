/*
 * Applies the chosen quality entry. Entry 0 (Auto) calls selectTracks with {0, 1}, and entry i
 * calls selectTrack(0, 2, qualities[i-1]). The dialog is dismissed after either choice.
 */
package com.tf.android.player;

import android.content.DialogInterface;

import com.tf.android.dash.library.VideoPlayer;

final class QualityDialogListener implements DialogInterface.OnClickListener {
    final PlayerControls controls;
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
        if (item == 0) {//auto
            VideoPlayer.getInstance().selectTracks(new int[] { 0, 1 });
        } else {
            VideoPlayer.getInstance().selectTrack(0, 2, controls.qualities[item - 1]);
        }
        dialog.dismiss();
    }

    QualityDialogListener(PlayerControls caller) {
        controls = caller;
    }
}
