/*
 * Serializable holder for one content entry's title, byte size, URL, duration and thumbnail,
 * filled by its constructors; duration alone is private and has no accessor here.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

public final class ContentInfo implements Serializable {
    public String title;
    public int size;
    public String url;
    private int duration;
    public String thumbnail;

    public ContentInfo(final String title, final int size, final String url, final int duration, final String thumbnail) {
        this.title = title;
        this.size = size;
        this.url = url;
        this.duration = duration;
        this.thumbnail = thumbnail;
    }

    /**
     * Leaves size at 0 and thumbnail null.
     */
    public ContentInfo(final String title, final String url, final int duration) {
        this.title = title;
        this.url = url;
        this.duration = duration;
    }
}
