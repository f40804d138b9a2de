/*
 * Plain serializable value whose constructor sets all three fields and accepts null for any of
 * them.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * A stream to play: its URL, title and the ad tag to play with it.
 */
public class StreamInfo implements Serializable {
    public String url;
    public String title;
    public String adTagUrl;

    public StreamInfo(String url, String title, String adTagUrl) {
        this.url = url;
        this.title = title;
        this.adTagUrl = adTagUrl;
    }
}
