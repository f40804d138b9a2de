package com.solnoto.chillx.model;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Ties the window's keep-screen-on flag to player callbacks. H_ and d turn it on. Every other
 * callback, including the error one, turns it off.
 */
public final class KeepAwakeController implements com.longtailvideo.jwplayer.i.b.a_2.b_2,
        com.longtailvideo.jwplayer.i.b.a_2.c_2,
        com.longtailvideo.jwplayer.i.b.a_2.d_2,
        com.longtailvideo.jwplayer.i.b.a_2.e,
        com.longtailvideo.jwplayer.i.b.a_2.g,
        com.longtailvideo.jwplayer.i.b.b_2.f,
        com.longtailvideo.jwplayer.i.b.b_2.i,
        com.longtailvideo.jwplayer.i.b.b_2.m,
        com.longtailvideo.jwplayer.i.b.b_2.n {
    private Window window;

    /**
     * Registers this object for each listener interface on the view or its c field. Any callback
     * that arrives needs window to be non-null.
     */
    public KeepAwakeController(JWPlayerView playerView, Window w) {
        playerView.c.a((com.longtailvideo.jwplayer.i.b.b_2.n) this);
        playerView.c.a((com.longtailvideo.jwplayer.i.b.b_2.m) this);
        playerView.a((com.longtailvideo.jwplayer.i.b.b_2.f) this);
        playerView.a((com.longtailvideo.jwplayer.i.b.b_2.i) this);
        playerView.c.a((com.longtailvideo.jwplayer.i.b.a_2.e) this);
        playerView.c.a((com.longtailvideo.jwplayer.i.b.a_2.d_2) this);
        playerView.c.a((com.longtailvideo.jwplayer.i.b.a_2.b_2) this);
        playerView.c.a((com.longtailvideo.jwplayer.i.b.a_2.c_2) this);
        window = w;
    }

    /**
     * Adding the flag while it is already set, or clearing it while it is clear, has no further
     * effect.
     */
    private void setKeepScreenOn(boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void H_() {
        setKeepScreenOn(true);
    }

    @Override
    public final void b() {
        setKeepScreenOn(false);
    }

    @Override
    public final void Y() {
        setKeepScreenOn(false);
    }

    @Override
    public final void c() {
        setKeepScreenOn(false);
    }

    @Override
    public final void a(com.longtailvideo.jwplayer.i.n error) {
        setKeepScreenOn(false);
    }

    @Override
    public final void d() {
        setKeepScreenOn(true);
    }

    @Override
    public final void e() {
        setKeepScreenOn(false);
    }

    @Override
    public final void f() {
        setKeepScreenOn(false);
    }

    @Override
    public final void g() {
        setKeepScreenOn(false);
    }
}
