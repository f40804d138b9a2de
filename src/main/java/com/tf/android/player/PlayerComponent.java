/*
 * A contract for one player UI piece: it builds its view, shows, hides and handles touches.
 */
package com.tf.android.player;

import android.view.MotionEvent;
import android.view.View;

public interface PlayerComponent {
    public View createView();
    
    /**
     * Shows the component
     */
    public void show();
    public void hide();
    public void handleTouch(MotionEvent e);
}
