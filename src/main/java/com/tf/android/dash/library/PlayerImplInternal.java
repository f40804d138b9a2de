/*
 * Keeps the playback state and a clock-derived position on a dedicated HandlerThread, so every
 * change happens inside handleMessage on that thread. anchor stores a position and the time it was
 * set; while ready and playing, the current position is the anchor plus the elapsed time. A work
 * tick every 200 ms publishes the position to positionUs and ends playback once the position
 * passes the renderer's duration. Fields that other threads read are volatile.
 */
package com.tf.android.dash.library;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Pair;

/**
 * The player core. It runs on its own thread, takes the messages PlayerImpl posts to
 * {@link #handler} and answers on the event handler: 1 = new playback state (arg1), 2 = a
 * play/pause change was applied, 3 = error (obj). States: 1 idle, 2 preparing, 3 buffering,
 * 4 ready, 5 ended. The position runs on the clock while ready and playing.
 */
final class PlayerImplInternal implements Handler.Callback {

    private static final int MSG_PREPARE = 0;
    private static final int MSG_SEND_MESSAGES = 1;
    private static final int MSG_DO_SOME_WORK = 2;
    private static final int MSG_SET_PLAY_WHEN_READY = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_RELEASE = 5;
    private static final int MSG_SEEK_TO = 6;
    private static final int MSG_SET_RENDERER_ENABLED = 8;
    private static final int MSG_CUSTOM = 9;

    private static final int WORK_INTERVAL_MS = 200;

    final Handler handler;
    private final HandlerThread thread;
    private final Handler eventHandler;
    private final boolean[] rendererEnabled;

    private volatile Renderer renderer;
    private boolean playWhenReady;
    private int state;
    private long anchorPositionUs;
    private long anchorTimeMs;

    volatile long positionUs;
    volatile long bufferedPositionUs;
    volatile int customMessagesSent;

    PlayerImplInternal(Handler eventHandler, boolean playWhenReady, boolean[] rendererEnabled,
            int minBufferMs, int minRebufferMs) {
        this.eventHandler = eventHandler;
        this.playWhenReady = playWhenReady;
        // The flags are copied, so later changes to the caller's array do not reach the core.
        this.rendererEnabled = new boolean[rendererEnabled.length];
        System.arraycopy(rendererEnabled, 0, this.rendererEnabled, 0, rendererEnabled.length);
        this.state = 1;
        this.bufferedPositionUs = -1;
        // getLooper waits for the thread's Looper, so the thread must be started before the
        // Handler is built on it.
        thread = new HandlerThread("PlayerImplInternal", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    void prepare(Renderer renderer) {
        // Set at once so that the duration can be read as soon as prepare returns.
        this.renderer = renderer;
        handler.obtainMessage(MSG_PREPARE, renderer).sendToTarget();
    }

    /**
     * Reads the volatile renderer directly rather than going through the handler, so it works from
     * any thread. For example, 90,500,000 µs returns 90,500 ms, and a negative or unknown duration
     * gives -1.
     */
    int getDurationMs() {
        Renderer r = renderer;
        if (r == null) {
            return -1;
        }
        long durationUs = r.getDurationUs();
        return durationUs < 0 ? -1 : (int) (durationUs / 1000);
    }

    void release() {
        handler.sendEmptyMessage(MSG_RELEASE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any RuntimeException from a step or a renderer is sent to the event handler as error
        // message 3, and the message still counts as handled.
        try {
            switch (msg.what) {
                case MSG_PREPARE:
                    setState(2);
                    anchor(0);
                    // The renderer has the whole manifest: what it knows is what it can play.
                    bufferedPositionUs = ((Renderer) msg.obj).getDurationUs();
                    setState(4);
                    scheduleWork();
                    return true;
                case MSG_SET_PLAY_WHEN_READY:
                    // The position reached so far is anchored before the flag changes, because
                    // currentPositionUs adds elapsed time only while playing. Pausing 5 s after
                    // starting from 0 freezes the position at 5,000,000 µs.
                    anchor(currentPositionUs());
                    playWhenReady = msg.arg1 != 0;
                    scheduleWork();
                    eventHandler.sendEmptyMessage(2);
                    return true;
                case MSG_SEEK_TO: {
                    // arg1 carries milliseconds; multiplying as a long turns 12,000 ms into
                    // 12,000,000 µs without int overflow.
                    long target = msg.arg1 * 1000L;
                    // A seek after the end returns to ready, so play can resume from the new
                    // position.
                    if (state == 5) {
                        setState(4);
                    }
                    anchor(target);
                    scheduleWork();
                    return true;
                }
                case MSG_DO_SOME_WORK:
                    doSomeWork();
                    return true;
                case MSG_SET_RENDERER_ENABLED:
                    rendererEnabled[msg.arg1] = msg.arg2 != 0;
                    return true;
                case MSG_SEND_MESSAGES:
                    for (PlayerMessage m : (PlayerMessage[]) msg.obj) {
                        m.target.handleMessage(m.messageType, m.message);
                    }
                    return true;
                case MSG_CUSTOM: {
                    Pair<Renderer, Object> pair = (Pair<Renderer, Object>) msg.obj;
                    pair.first.handleMessage(msg.arg1, pair.second);
                    return true;
                }
                case MSG_STOP:
                    handler.removeMessages(MSG_DO_SOME_WORK);
                    anchor(0);
                    setState(1);
                    return true;
                case MSG_RELEASE:
                    // This clears every queued message, including other commands, and then quits
                    // the looper; nothing posted to handler afterwards is run.
                    handler.removeCallbacksAndMessages(null);
                    renderer = null;
                    thread.quit();
                    return true;
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            eventHandler.obtainMessage(3, new PlaybackException(e)).sendToTarget();
            return true;
        }
    }

    private void doSomeWork() {
        // Ticks do work only while ready and playing, and scheduleWork does not re-arm otherwise,
        // so the loop stops by itself.
        if (state != 4 || !playWhenReady) {
            return;
        }
        long position = currentPositionUs();
        long durationUs = renderer == null ? -1 : renderer.getDurationUs();
        // Reaching the duration pins the position to it and moves to ended without re-arming; a
        // seek restarts the ticks.
        if (durationUs >= 0 && position >= durationUs) {
            anchor(durationUs);
            setState(5);
            return;
        }
        positionUs = position;
        scheduleWork();
    }

    private void scheduleWork() {
        // Removing the pending tick first keeps at most one queued, so repeated commands don't
        // multiply the loop.
        handler.removeMessages(MSG_DO_SOME_WORK);
        if (state == 4 && playWhenReady) {
            handler.sendEmptyMessageDelayed(MSG_DO_SOME_WORK, WORK_INTERVAL_MS);
        }
    }

    private long currentPositionUs() {
        if (state == 4 && playWhenReady) {
            // Elapsed milliseconds are scaled to microseconds: anchored at 2,000,000 µs, 1,500 ms
            // later this returns 3,500,000.
            return anchorPositionUs + (SystemClock.elapsedRealtime() - anchorTimeMs) * 1000;
        }
        return anchorPositionUs;
    }

    private void anchor(long position) {
        anchorPositionUs = position;
        anchorTimeMs = SystemClock.elapsedRealtime();
        positionUs = position;
    }

    /**
     * Only real changes are reported, as event message 1 with the new state in arg1.
     */
    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            eventHandler.obtainMessage(1, newState, 0).sendToTarget();
        }
    }
}
