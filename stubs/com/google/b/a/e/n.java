// Stand-in for the Google API client's joiner holder (not served).
package com.google.b.a.e;

import com.google.b.a.d.a.a.a.a.c_2;

public final class n {

    public final c_2 a;

    public n(c_2 joiner) {
        this.a = joiner;
    }
}
