// Stand-in for ExoPlayer 1's binary ID3 frame (not served): any frame id with raw bytes.
package com.google.android.a.g.a;

public final class a_2 extends c_2 {
    public final byte[] a;

    public a_2(String id, byte[] data) {
        super(id);
        this.a = data;
    }
}
