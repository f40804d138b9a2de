// Stand-in for ExoPlayer 1's Cue (not served): one caption text on screen.
package com.google.android.a.i;

public final class b_2 {
    public final CharSequence a;

    public b_2(CharSequence text) {
        this.a = text;
    }
}
