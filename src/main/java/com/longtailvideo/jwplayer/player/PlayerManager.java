/*
 * Keeps the one current PlayerWrapper plus the address, stream type and headers it was prepared
 * for. prepare releases any previous wrapper, builds a new one, hands it to the listener before
 * preparation starts, then prepares it and, if asked, starts playback.
 */
package com.longtailvideo.jwplayer.player;

import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.util.Map;

/**
 * Prepares one item at a time and hands its PlayerWrapper to the listener.
 */
public final class PlayerManager {

    /** Told of each newly prepared player. */
    public interface PlayerReadyListener {
        void attachPlayer(PlayerWrapper player);
    }

    public PlayerReadyListener listener;
    public PlayerWrapper player;
    public PlayerConfig config;
    public String url;
    public Map<String, String> httpHeaders;
    public int streamType;

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    /**
     * Releases the previous item, prepares this one and plays it when play is true. duration is in
     * milliseconds, -1 when unknown.
     */
    public void prepare(String url, boolean play, int streamType, Map<String, String> httpHeaders, long duration) {
        // Passing false keeps url, which the next line overwrites anyway.
        release(false);
        this.url = url;
        this.streamType = streamType;
        this.httpHeaders = httpHeaders;
        player = new PlayerWrapper(duration);
        // Called before player.prepare, so the listener can attach its own listeners before
        // preparation begins.
        if (listener != null) {
            listener.attachPlayer(player);
        }
        player.prepare();
        if (play) {
            player.setPlayWhenReady(true);
        }
    }

    /** updatePlaylist: the item is given up for another, so its address is forgotten too. */
    public void release(boolean updatePlaylist) {
        // With no player this skips the release; a repeated call only clears url when asked.
        if (player != null) {
            player.release();
            player = null;
        }
        if (updatePlaylist) {
            url = null;
        }
    }
}
