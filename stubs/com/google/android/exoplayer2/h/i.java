package com.google.android.exoplayer2.h;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer 2's data spec, under the name the code uses (the library is not
 * served): what to request, with an optional POST body.
 */
public final class i {

    public final Uri uri;
    public final byte[] postBody;
    public final long position;
    public final long length;

    public i(Uri uri, byte[] postBody, long absoluteStreamPosition, long position, long length, String key, int flags) {
        this.uri = uri;
        this.postBody = postBody;
        this.position = position;
        this.length = length;
    }
}
