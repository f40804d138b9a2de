// Stand-in for ExoPlayer 1's TXXX (user text) ID3 frame (not served).
package com.google.android.a.g.a;

public final class f extends c_2 {
    public final String a;
    public final String b;

    public f(String description, String value) {
        super("TXXX");
        this.a = description;
        this.b = value;
    }
}
