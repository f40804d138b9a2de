/*
 * Links the video SurfaceView's surface lifecycle to VideoPlayer. On creation it stores the
 * surface and holder on the player and, if the surface is valid, calls onSurfaceAvailable when the
 * renderer reports it is waiting for a surface. On destruction it drops the mediaPlayer reference,
 * tells the renderer, clears the stored surface, and hides the progress dialog while the activity
 * is not finishing. Size changes are ignored.
 */
package com.tf.android.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.tf.android.dash.library.VideoPlayer;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final VideoComponent component;
    
    @Override
    public final void surfaceChanged(SurfaceHolder holder
            , int i1, int i2, int i3) {
    }
    
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        final Surface surface = holder.getSurface();
        VideoPlayer.getInstance().surface = surface;
        VideoPlayer.getInstance().surfaceHolder = holder;
        if (surface != null && surface.isValid()) {
            VideoPlayer player = VideoPlayer.getInstance();
            // A null renderer counts as not waiting, so nothing is notified.
            if (null != player.renderer ? player.renderer.isWaitingForSurface() : false) {
                player = VideoPlayer.getInstance();
                if (null != player.renderer) {
                    player.renderer.onSurfaceAvailable();
                }
            }
        }
    }
    
    SurfaceCallback(VideoComponent caller) {
        component = caller;
    }
    
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (VideoPlayer.getInstance() != null) {
            VideoPlayer player = VideoPlayer.getInstance();
            if (player.mediaPlayer != null) {
                player.mediaPlayer = null;
            }
            if (player.renderer != null) {
                player.renderer.onSurfaceDestroyed();
            }
            player.surface = null;
            if (player.progressDialog != null && player.activity != null && !player.activity.isFinishing()) {
                player.progressDialog.hide();
            }
        }
    }
}
