// Stand-in for the Google API client's HTTP response (not served).
package com.google.b.a.b;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class r {

    /** The request answered. */
    public final o e;
    /** Status code. */
    public final int c;
    /** Status message. */
    public final String d;
    private final byte[] body;

    public r(o request, int statusCode, String statusMessage, byte[] body) {
        this.e = request;
        this.c = statusCode;
        this.d = statusMessage;
        this.body = body;
    }

    /** True for a 2xx status. */
    public final boolean a() {
        return c / 100 == 2;
    }

    /** The content. */
    public final InputStream b() {
        return new ByteArrayInputStream(body);
    }

    /** Ignores the content. */
    public final void c() {
    }

    /** The content's charset. */
    public final Charset f() {
        return Charset.forName("UTF-8");
    }
}
