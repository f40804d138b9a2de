// Stand-in for the Google API client's error of an unsuccessful JSON API response (not served).
package com.google.b.a.a.b;

import com.google.b.a.b.HttpResponseException;
import com.google.b.a.b.r;

public class b_2 extends HttpResponseException {

    public b_2(r response) {
        super(response);
    }
}
