/*
 * Finishes the controls' fade-out that PlayerControls.hide starts; of its four callbacks only the
 * end callback acts. It clears the fading flag so hide can start another fade, makes the control
 * layout invisible, and detaches the controls root from the parent given at construction. It then
 * tells VideoPlayer that the controls are hidden and removes any pending what=2 handler messages.
 */
package com.tf.android.player;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.tf.android.dash.library.VideoPlayer;

final class AnimationEndListener implements Animator.AnimatorListener {
    final PlayerControls controls;
    
    private final ViewGroup parent;
    
    @Override
    public final void onAnimationCancel(Animator animator) {
    }
    
    @Override
    public final void onAnimationEnd(Animator animator) {
        controls.fading = false;
        controls.controlLayout.setVisibility(View.INVISIBLE);
        parent.removeView(controls.root);
        VideoPlayer.getInstance().onControlsHidden();
        controls.handler.removeMessages(2);
    }
    
    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
    
    @Override
    public final void onAnimationStart(Animator animator) {
    }
    
    AnimationEndListener(PlayerControls caller, ViewGroup pview) {
        controls = caller;
        parent = pview;
    }
}
