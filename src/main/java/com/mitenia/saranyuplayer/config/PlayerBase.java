/*
 * Holds values shared by player code: the download progress code copied from DownloadTask, and a
 * value type for one stream to play whose fields are final and set once.
 */
package com.mitenia.saranyuplayer.config;

import com.mitenia.saranyuplayer.DownloadTask;

/**
 * Shared player settings: the download progress code and the source a player plays.
 */
public final class PlayerBase {

    /** Progress code of a download, the same as DownloadTask's. */
    public static final int PROGRESS_CODE = DownloadTask.PROGRESS_CODE;

    /**
     * Private, so this holder of a constant and a nested type is never instantiated.
     */
    private PlayerBase() {
    }

    /**
     * A stream to play: its kind, its URL and its ad tag URL.
     */
    public static class Source {
        public enum Type {
            HLS,
            PROGRESSIVE
        }

        public final Type type;
        public final String url;
        public final String adTagUrl;

        public Source(Type type, String url, String adTagUrl) {
            this.type = type;
            this.url = url;
            this.adTagUrl = adTagUrl;
        }
    }
}
