// Stand-in for ExoPlayer 1's player control (not served). No renderer is rebuilt: it decodes and
// shows nothing. It keeps the media clock of an item whose duration is known (-1: live, no end)
// and reports the playback states the player code waits for: 2 preparing, 3 buffering, 4 ready,
// 5 ended.
package com.google.android.a.k;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class n {

    /** Hears each state the stand-in reaches. */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int state);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long duration;
    private final Listener listener;
    private final Step ready = new Step(4);
    private final Step ended = new Step(5);
    private boolean playWhenReady;
    private int state = 1;
    private long position;
    private long clockStart;

    public n(long duration, Listener listener) {
        this.duration = duration;
        this.listener = listener;
    }

    /** Preparing, then ready on the next turn of the main looper. */
    public void prepare() {
        report(2);
        handler.post(ready);
    }

    public void start() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public boolean canPause() {
        return true;
    }

    /** Only a change is reported. */
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        position = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        playWhenReady = play;
        scheduleEnd();
        report(state);
    }

    /** Buffering at the new position, then ready again. */
    public void seekTo(long to) {
        handler.removeCallbacks(ready);
        position = duration > 0 ? Math.min(to, duration) : to;
        clockStart = SystemClock.elapsedRealtime();
        report(3);
        handler.post(ready);
    }

    public long getCurrentPosition() {
        long now = position;
        if (playWhenReady && state == 4) {
            // The position is wall-clock time since the last start, seek or ready, not time read
            // from rendered media, so a stall never holds it back as it would in ExoPlayer.
            now += SystemClock.elapsedRealtime() - clockStart;
        }
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    public int getPlaybackState() {
        return state;
    }

    public void release() {
        handler.removeCallbacks(ready);
        handler.removeCallbacks(ended);
        state = 1;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(ended);
        if (playWhenReady && state == 4 && duration > 0) {
            // ENDED comes from a timer set to the remaining duration, not from the renderers
            // reaching the end of the media as in ExoPlayer.
            handler.postDelayed(ended, Math.max(0, duration - position));
        }
    }

    private void report(int newState) {
        if (newState == 4 && state != 4) {
            clockStart = SystemClock.elapsedRealtime();
        }
        if (newState == 5) {
            position = duration;
        }
        state = newState;
        listener.onStateChanged(playWhenReady, state);
    }

    private final class Step implements Runnable {
        private final int target;

        Step(int target) {
            this.target = target;
        }

        @Override
        public void run() {
            report(target);
            if (target == 4) {
                scheduleEnd();
            }
        }
    }
}
