package com.tf.android.player;

import android.app.AlertDialog;
import android.view.View;

final class DialogOpenListener implements View.OnClickListener {
    final PlayerControls controls;
    
    private final AlertDialog dialog;
    
    @Override
    public final void onClick(View v) {
        // Shows the dialog built in onQualitiesLoaded. Every click reuses that one instance.
        dialog.show();
    }
    
    DialogOpenListener(PlayerControls caller, AlertDialog alertdialog) {
        controls = caller;
        dialog = alertdialog;
    }
}
