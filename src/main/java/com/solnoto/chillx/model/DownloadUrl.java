/*
 * Plain serializable value. size is kept as the server's text, not parsed, so it can be shown but
 * not used in arithmetic without parsing.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * One download quality of an item: its label, its size as the server words it, and its URL.
 */
public class DownloadUrl implements Serializable {
    public String label;
    public String size;
    public String url;

    public DownloadUrl(String label, String size, String url) {
        this.label = label;
        this.size = size;
        this.url = url;
    }
}
