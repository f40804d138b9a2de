/*
 * Posts itself on a main-thread Handler and, on each run, sends the page a triggerEvent('time',
 * ...) script built from the media's id, position and duration. start runs it at once and each run
 * re-posts itself 100 ms later, so reports go on until stop removes the pending post.
 */
package com.longtailvideo.jwplayer.media.timers;

import android.os.Handler;
import android.os.Looper;

import com.longtailvideo.jwplayer.core.ScriptCallback;
import com.longtailvideo.jwplayer.media.playback.MediaHandler;

/**
 * While playing, tells the page the position and duration (in seconds) ten times a second.
 */
public final class ProgressTimer implements Runnable {
    private static final long INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScriptCallback javascript;
    private final MediaHandler media;

    public ProgressTimer(ScriptCallback javascript, MediaHandler media) {
        this.javascript = javascript;
        this.media = media;
    }

    public void start() {
        // Cancelling first keeps a repeated start from queueing a second, parallel chain of runs.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    /** One report now. */
    public void update() {
        // Milliseconds become seconds through division by 1000f, so 1500 ms is sent as 1.5.
        javascript.executeScript("triggerEvent('time', '" + media.getMediaId() + "', "
                + (media.getPosition() / 1000f) + ", " + (media.getDuration() / 1000f) + ");");
    }

    @Override
    public void run() {
        update();
        handler.postDelayed(this, INTERVAL);
    }
}
