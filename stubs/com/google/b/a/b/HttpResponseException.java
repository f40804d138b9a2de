// Stand-in for the Google API client's error of an unsuccessful response (not served).
package com.google.b.a.b;

import java.io.IOException;

public class HttpResponseException extends IOException {

    public final int statusCode;

    public HttpResponseException(r response) {
        super(response.c + " " + response.d);
        this.statusCode = response.c;
    }
}
