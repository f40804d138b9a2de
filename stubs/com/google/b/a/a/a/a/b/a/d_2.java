// Stand-in for the Google API client's error of a credential the user must act on (not served).
package com.google.b.a.a.a.a.b.a;

import java.io.IOException;

public class d_2 extends IOException {

    public d_2(String message) {
        super(message);
    }
}
