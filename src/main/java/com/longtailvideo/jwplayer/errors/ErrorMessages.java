/*
 * Each call resolves the resource id through the context when it is called, so the context's
 * current configuration picks the text.
 */
package com.longtailvideo.jwplayer.errors;

import android.content.Context;

/**
 * The user-facing texts of playback errors, from string resources.
 */
public final class ErrorMessages {
    private final Context context;

    public ErrorMessages(Context context) {
        this.context = context;
    }

    public String getMessage(int resId) {
        return context.getString(resId);
    }
}
