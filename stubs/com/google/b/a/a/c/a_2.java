// Stand-in for the Google API client's media uploader (not served). The people service requests carry
// no media, so an upload has nothing to send and fails.
package com.google.b.a.a.c;

import com.google.b.a.b.HttpHeaders;
import com.google.b.a.b.g;
import com.google.b.a.b.r;

import java.io.IOException;

public final class a_2 {

    /** Upload states. */
    public enum a_3 {
        a
    }

    public a_3 a = a_3.a;
    /** Request headers. */
    public HttpHeaders b;
    /** Direct (single-request) upload. */
    public boolean c;
    /** Content not compressed. */
    public boolean e_3;

    /** Resumable upload. */
    public final r a(g url) throws IOException {
        throw new IOException("No media to upload to " + url);
    }

    /** Direct upload. */
    public final r b(g url) throws IOException {
        throw new IOException("No media to upload to " + url);
    }
}
