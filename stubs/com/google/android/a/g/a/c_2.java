// Stand-in for ExoPlayer 1's ID3 frame base class (not served): the frame's id.
package com.google.android.a.g.a;

public abstract class c_2 {
    public final String e;

    protected c_2(String id) {
        this.e = id;
    }
}
