// Stand-in for ExoPlayer 1's Format (not served): what a selected video or audio track reports.
package com.google.android.a.b;

public final class j {
    public final String a;
    public final String b;
    public final int c;
    public final int d;
    public final int e;
    public final float f;
    public final int g;
    public final int h;
    public final String j;

    public j(String id, String mimeType, int bitrate, int width, int height, float frameRate,
             int channels, int samplingRate, String language) {
        this.a = id;
        this.b = mimeType;
        this.c = bitrate;
        this.d = width;
        this.e = height;
        this.f = frameRate;
        this.g = channels;
        this.h = samplingRate;
        this.j = language;
    }
}
