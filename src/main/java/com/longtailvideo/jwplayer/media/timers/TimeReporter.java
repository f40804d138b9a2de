/*
 * Each second, sends the page a triggerEvent('bufferChange', ...) script with the media id, the
 * player's buffered percentage and the position and duration in seconds. It runs on a main-thread
 * Handler: start posts the first run at once, each run schedules the next 1000 ms later, and stop
 * cancels whatever run is pending.
 */
package com.longtailvideo.jwplayer.media.timers;

import android.os.Handler;
import android.os.Looper;

import com.longtailvideo.jwplayer.core.ScriptCallback;
import com.longtailvideo.jwplayer.media.playback.MediaHandler;
import com.longtailvideo.jwplayer.player.PlayerWrapper;

/**
 * From attach to the end of the item, tells the page each second how much of it is buffered, with
 * the position and duration in seconds.
 */
public final class TimeReporter implements Runnable {
    private static final long INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScriptCallback javascript;
    private final PlayerWrapper player;
    private final MediaHandler media;

    public TimeReporter(ScriptCallback javascript, PlayerWrapper player, MediaHandler media) {
        this.javascript = javascript;
        this.player = player;
        this.media = media;
    }

    public void start() {
        // Cancelling first means a second start restarts the chain instead of doubling it.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // PlayerWrapper gives only 0 or 100 here, so the percentage jumps rather than grows.
        javascript.executeScript("triggerEvent('bufferChange', '" + media.getMediaId() + "', "
                + player.getBufferedPercentage() + ", " + (media.getPosition() / 1000f) + ", "
                + (media.getDuration() / 1000f) + ");");
        handler.postDelayed(this, INTERVAL);
    }
}
