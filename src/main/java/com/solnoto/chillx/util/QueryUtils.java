/*
 * Two stateless cursor look-ups against the media store, each closing its cursor before returning.
 * getPathFromUri falls back to the Uri's own path when the query yields no cursor or no rows.
 * getThumbnailPath falls back to an empty string.
 */
package com.solnoto.chillx.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Look-ups in the device's media store.
 */
public final class QueryUtils {

    private QueryUtils() {
    }

    /** The file path of a content Uri, or the Uri's own path when the store has none. */
    public static String getPathFromUri(ContentResolver resolver, Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Throws IllegalArgumentException if the returned cursor lacks the DATA
                    // column; the finally block still closes the cursor.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * The thumbnail file of a video: projection is the video-id column and the data column; the
     * path is read from the data column. "" when the video has none.
     */
    public static String getThumbnailPath(ContentResolver resolver, String[] projection, String videoId) {
        Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                projection[0] + "=?", new String[]{videoId}, null);
        String path = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex(projection[1]));
                if (value != null) {
                    path = value;
                }
            }
            cursor.close();
        }
        return path;
    }
}
