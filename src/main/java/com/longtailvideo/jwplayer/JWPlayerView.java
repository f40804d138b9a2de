/*
 * Adds a full-size WebView and builds a PlayerCore on it, which loads the page. Each public
 * command becomes a script string handed to the core, and the getters read the core's model
 * without asking the page.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.core.PlaybackState;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.f.bridge.JavascriptEventBridge;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

/**
 * The player as a view: a WebView running the player's page, set up from a PlayerConfig (given in
 * code or read from the layout's jw_* attributes). Listeners register on {@link #events}; the
 * commands go to the page as scripts, and the state and times are those the page last reported.
 */
public class JWPlayerView extends FrameLayout {

    /**
     * Owned by this view and destroyed in onDestroy.
     */
    public final WebView webView;
    public final PlayerCore core;
    /** Where the player's and the ads' listeners register. */
    public final JavascriptEventBridge events;

    public JWPlayerView(Context context, PlayerConfig config) {
        this(context, null, config);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        // readConfig is static so the configuration can be read from the attributes before the
        // superclass constructor runs.
        this(context, attrs, readConfig(context, attrs));
    }

    /** The layout's attributes (its id among them) reach the view. */
    private JWPlayerView(Context context, AttributeSet attrs, PlayerConfig config) {
        super(context, attrs);
        webView = new WebView(context);
        // Fills the frame so the page takes the whole view.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        core = new PlayerCore(context, webView, config);
        events = core.eventBridge;
    }

    private static PlayerConfig readConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                com.longtailvideo.jwplayer.res.R.styleable.JWPlayerView);
        try {
            // The builder reads the typed attributes; the finally block recycles the array even
            // when building throws.
            return new PlayerConfig(new PlayerConfig.ConfigBuilder(array), (byte) 0);
        } finally {
            array.recycle();
        }
    }

    public void load(PlaylistItem item) {
        // The item's JSON is pasted into the script as an object literal.
        core.executeScript("playerInstance.load(" + item.toJson() + ");");
    }

    public void play() {
        core.executeScript("playerInstance.play(true);");
    }

    public void pause() {
        core.executeScript("playerInstance.pause(true);");
    }

    public void stop() {
        core.executeScript("playerInstance.stop();");
    }

    /** Position in milliseconds; the page counts in seconds. */
    public void seek(long position) {
        // Float division keeps the fraction: 1500 ms becomes seek(1.5), where integer division
        // would send 1.
        core.executeScript("playerInstance.seek(" + (position / 1000f) + ");");
    }

    public PlaybackState getState() {
        // Returns what the page's events last set in the model; no call reaches the page.
        return core.model.state;
    }

    /** In milliseconds, as last reported by the page's time events. */
    public long getDuration() {
        return core.model.duration;
    }

    /** The host goes to the background: playback pauses and the page forgets its mute setting. */
    public void onPause() {
        pause();
        // Two scripts, pause first and then the removal of the stored mute setting.
        core.executeScript("localStorage.removeItem('jwplayer.mute');");
    }

    /** The host is destroyed: the page goes away with its WebView. */
    public void onDestroy() {
        // The WebView is detached from the view tree first, then destroyed.
        removeView(webView);
        webView.destroy();
    }
}
