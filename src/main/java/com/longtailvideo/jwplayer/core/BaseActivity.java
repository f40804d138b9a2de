/*
 * Gathers the player's licence message resource ids under shorter constant names, so code can
 * write StringResources.x instead of the prefixed R.string names. Neither class can be
 * instantiated.
 */
package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.R;

/**
 * Holds the string resources of the player's licence messages.
 */
public final class BaseActivity {

    private BaseActivity() {
    }

    public static final class StringResources {
        public static final int segmentation_log_tag = R.string.jw_segmentation_log_tag;
        public static final int invalid_key_edition = R.string.jw_invalid_key_edition;
        public static final int license_edition_not_valid_for_player = R.string.jw_license_edition_not_valid_for_player;
        public static final int license_has_expired = R.string.jw_license_has_expired;
        public static final int license_contains_expiration = R.string.jw_license_contains_expiration;
        /**
         * PlayerCore sends this text to the setup error listeners when the key's edition does not
         * allow setup.
         */
        public static final int invalid_license_key = R.string.jw_invalid_license_key;

        private StringResources() {
        }
    }
}
