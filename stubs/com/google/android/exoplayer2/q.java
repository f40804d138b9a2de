package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2's player, under the names the code uses (the library is not served).
 * It renders nothing: a prepared source is buffered and then ready, and the position runs on the
 * clock while the player is ready and asked to play, up to the source's duration (ended there).
 * Listeners hear each state change on the main thread.
 */
public final class q implements e_2 {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    private final CopyOnWriteArraySet<e_2.a_2> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final com.google.android.exoplayer2.g.e trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private com.google.android.exoplayer2.e.h source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockStartMs;

    q(com.google.android.exoplayer2.g.e trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    /** Adds a listener. */
    public void a(e_2.a_2 listener) {
        listeners.add(listener);
    }

    /** Prepares the source: buffering now, ready on the next pass of the main loop. */
    public void a(com.google.android.exoplayer2.e.h mediaSource) {
        source = mediaSource;
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != null && state == STATE_BUFFERING) {
                    clockStartMs = SystemClock.elapsedRealtime();
                    setState(STATE_READY);
                }
            }
        });
    }

    /** Sets whether playback runs once ready. */
    public void a(boolean play) {
        positionMs = j();
        clockStartMs = SystemClock.elapsedRealtime();
        if (playWhenReady != play) {
            playWhenReady = play;
            notifyState();
        }
    }

    public boolean b() {
        return playWhenReady;
    }

    /** Seeks to a position in milliseconds. */
    public void a(long position) {
        positionMs = Math.max(0, position);
        clockStartMs = SystemClock.elapsedRealtime();
        for (e_2.a_2 listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    /** The duration in milliseconds, or C.TIME_UNSET while unknown. */
    public long i() {
        return source == null || source.a() < 0 ? C.TIME_UNSET : source.a();
    }

    /** The position in milliseconds. */
    public long j() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        long duration = source == null ? -1 : source.a();
        if (duration >= 0 && position >= duration) {
            position = duration;
            if (state == STATE_READY) {
                positionMs = duration;
                setState(STATE_ENDED);
            }
        }
        return position;
    }

    /** Releases the player: it goes idle and forgets its source and listeners. */
    public void e() {
        source = null;
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (e_2.a_2 listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
