// Stand-in for ExoPlayer 1's PRIV (private data) ID3 frame (not served).
package com.google.android.a.g.a;

public final class e extends c_2 {
    public final String a;
    public final byte[] b;

    public e(String owner, byte[] privateData) {
        super("PRIV");
        this.a = owner;
        this.b = privateData;
    }
}
