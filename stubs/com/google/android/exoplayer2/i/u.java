package com.google.android.exoplayer2.i;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2's utilities, under the names the code uses (the library is not
 * served): {@link #a} is the platform's API level.
 */
public final class u {

    public static final int a = Build.VERSION.SDK_INT;

    private u() {
    }

    /** The user agent "name/version (Linux;Android release)". */
    public static String a(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // This lacks the trailing ExoPlayerLib version that ExoPlayer's Util.getUserAgent appends.
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** Reads a stream to its end. */
    public static byte[] a(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Whether two objects are both null or equal. */
    public static boolean a(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Asks for the storage permission when a local file is among the URIs and it isn't granted;
     * true when it was asked for (the activity then hears the answer).
     */
    public static boolean a(Activity activity, Uri... uris) {
        if (a < 23) {
            return false;
        }
        for (Uri uri : uris) {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** The kind of media a file name points at: 0 DASH, 1 smooth streaming, 2 HLS, 3 other. */
    public static int i(String fileName) {
        // A null name counts as other (3) here, whereas ExoPlayer's Util.inferContentType throws
        // NullPointerException on null.
        String name = fileName == null ? "" : fileName.toLowerCase(java.util.Locale.US);
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")
                || name.endsWith(".ism/manifest") || name.endsWith(".isml/manifest")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
