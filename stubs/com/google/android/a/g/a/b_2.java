// Stand-in for ExoPlayer 1's GEOB (encapsulated object) ID3 frame (not served).
package com.google.android.a.g.a;

public final class b_2 extends c_2 {
    public final String a;
    public final String b;
    public final String c;
    public final byte[] d;

    public b_2(String mimeType, String filename, String description, byte[] data) {
        super("GEOB");
        this.a = mimeType;
        this.b = filename;
        this.c = description;
        this.d = data;
    }
}
