// Stand-in for ExoPlayer 1's MediaFormat (not served): one selectable track of a stream.
package com.google.android.a;

public final class s {
    public final String a;
    public final String b;
    public final int c;
    public final int d;
    public final int e;
    public final String j;

    public s(String trackId, String mimeType, int bitrate, int width, int height, String language) {
        this.a = trackId;
        this.b = mimeType;
        this.c = bitrate;
        this.d = width;
        this.e = height;
        this.j = language;
    }
}
