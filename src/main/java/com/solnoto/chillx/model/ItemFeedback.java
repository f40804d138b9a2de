/*
 * Serializable holder of an item's feedback: title, description, a rating that defaults to
 * DEFAULT, a hidden flag, episode and timing fields, and a view mode that defaults to SINGLE.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

public final class ItemFeedback implements Serializable {
    public String title;
    public String description;
    public Rating rating = Rating.DEFAULT;
    public boolean hidden;

    public String url;
    public int season;
    public int episodeNumber;
    public int count;
    public int duration;
    public int sourceId;
    public int mode = ViewMode.SINGLE;
    public long timestamp;
    public int sequence;

    public enum Rating {
        DEFAULT(0),
        LIKE(1),
        DISLIKE(2),
        LIKE_NEGATIVE(-1),
        DISLIKE_NEGATIVE(-2);

        public int value;

        Rating(int value) {
            this.value = value;
        }

        /**
         * Maps a stored integer back to its constant by linear search; any unmatched value, such
         * as 3, gives DEFAULT, as does 0.
         */
        public static Rating fromValue(int val) {
            for (int i = 0; i < Rating.values().length; i++) {
                final Rating r = Rating.values()[i];
                if (val == r.value) {
                    return r;
                }
            }
            return Rating.DEFAULT;
        }
    }

    public static final class ViewMode {
        /**
         * These are plain int constants, not an enum, so mode stores directly as 1 or 2.
         */
        public static final int SINGLE = 1;
        public static final int MULTIPLE = 2;
    }
}
