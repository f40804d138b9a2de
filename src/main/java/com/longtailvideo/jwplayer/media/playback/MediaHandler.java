package com.longtailvideo.jwplayer.media.playback;

import com.longtailvideo.jwplayer.core.ScriptCallback;
import com.longtailvideo.jwplayer.playlist.Source;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for media handlers. load() records the media id, URL and headers, and subclasses read them
 * back through the synchronized getters.
 */
public abstract class MediaHandler {

    private String mediaId;
    private Map<String, String> httpHeaders;
    public ScriptCallback javascript;
    // Includes the colon so that "//host/path" becomes "http://host/path"
    private String scheme = "http:";
    private String url;

    protected PlayerConfig source;

    public MediaHandler(PlayerConfig config) {
        this.source = config;
    }

    /**
     * Checks if a given playlist item can be handled by this handler
     *
     * @param configJson JSON of the {@link Source}
     */
    public final boolean acceptsConfig(final String configJson) {
        // Malformed JSON is printed and reported as not accepted.
        boolean res = false;
        try {
            res = acceptsItem(Source.fromJson(new JSONObject(configJson)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public abstract boolean acceptsItem(Source config);

    /**
     * Get the playing position of the currently loaded media item. May be static for static content, or live position
     * for live streams.
     *
     * @return The current position of the player
     */
    public abstract long getPosition();

    /**
     * Gets the known duration of the currently loaded media item.
     *
     * @return The known media duration. May be static for static content, or fluid or live positions for live streams.
     */
    public abstract long getDuration();

    /**
     * Starts playback
     */
    public void play() {
    }


    public void pause() {
    }

    public void load(final String mediaId, String url, String type, String httpHeaders, boolean allowCrossDomain, float duration, boolean preload) {
        new StringBuilder("load(), url: ").append(url).append(", type: ").append(type)
                .append(", httpHeaders: ").append(httpHeaders).append(", position: ")
                .append(duration).append(", preload: ").append(preload);

        // If we have a protocol relative URL, prepend the current scheme
        if (url.startsWith("//")) {
            // The scheme persists across loads. A relative URL takes the scheme of the last
            // absolute http(s) URL loaded, or "http:" if there was none.
            url = getScheme() + url;
        }
        // Otherwise remember the scheme of the absolute URL
        else if (url.startsWith("http://") || url.startsWith("https://")) {
            setScheme(url.substring(0, url.indexOf("://") + 1));
        }
        setMediaId(mediaId);
        setUrl(url);
        Map<String, String> headersMap = null;
        // Null or the literal "undefined" means no headers, and the map stays null.
        if (httpHeaders != null && !httpHeaders.equals("undefined")) {
            try {
                JSONObject headersObj = new JSONObject(httpHeaders);
                // If parsing fails after this point, the entries read so far are kept. If the
                // object itself fails to parse, the map stays null.
                headersMap = new HashMap<String, String>();
                Iterator<String> keys = headersObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headersMap.put(key, headersObj.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Replaced on every load, so headers from a previous item never carry over.
        setHttpHeaders(headersMap);
    }


    /**
     * Stops the media handler
     */
    public void stop() {
    }

    /**
     * Seeks to a given time
     *
     * @param time seek to time, in seconds
     */
    public void seek(float time) {
    }

    /**
     * Mutes (or unmutes) the player
     *
     * @param muted whether or not to enable the mute
     * @return true if the media player is able to handle the mute
     */
    public boolean setMuted(boolean muted) {
        return true;
    }

    public void setQuality(int index) {
        new StringBuilder("setCurrentQuality(").append(index).append(")");
    }

    public void setTrack(int index) {
    }

    public void setSelectionLocked(boolean lock) {
    }

    public void setLevel(int level) {
    }

    /**
     * Sets the player config on this provider
     *
     * @param source The player config
     */
    public void setSource(PlayerConfig source) {
        this.source = source;
    }

    /**
     * Synchronized because load() writes these on the caller's thread and subclasses read them
     * from tasks posted to another thread.
     */
    public final synchronized String getMediaId() {
        return mediaId;
    }

    public final synchronized void setMediaId(final String mediaId) {
        this.mediaId = mediaId;
    }

    public final synchronized String getUrl() {
        return url;
    }

    private synchronized void setUrl(final String url) {
        this.url = url;
    }

    public final synchronized Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    private synchronized void setHttpHeaders(final Map<String, String> headers) {
        httpHeaders = headers;
    }

    private synchronized String getScheme() {
        return scheme;
    }

    private synchronized void setScheme(final String scheme) {
        this.scheme = scheme;
    }
}
