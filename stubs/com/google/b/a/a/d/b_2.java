// Stand-in for the Google API client's service request (not served): method (a), content (b),
// headers (c), the last response's headers (d), status (e) and message (f), no compression flag (g),
// the class of the answer (h) and the media uploader (i, none). Its interceptor of a sent request is
// the nested class ChainedInterceptor.
package com.google.b.a.a.d;

import com.google.b.a.a.c.a_2;
import com.google.b.a.b.HttpContent;
import com.google.b.a.b.HttpHeaders;
import com.google.b.a.b.g;
import com.google.b.a.b.o;
import com.google.b.a.b.r;
import com.google.b.a.b.t;

import java.io.IOException;

public abstract class b_2 {

    private final GoogleClient client;
    private final String path;

    public final String a;
    public final HttpContent b;
    public HttpHeaders c = new HttpHeaders();
    public HttpHeaders d;
    public int e;
    public String f;
    public boolean g;
    public final Class<?> h;
    public a_2 i;

    protected b_2(GoogleClient client, String method, String path, HttpContent content, Class<?> answerClass) {
        this.client = client;
        this.a = method;
        this.path = path;
        this.b = content;
        this.h = answerClass;
    }

    public final GoogleClient a() {
        return client;
    }

    /** The request URL: the client's base URL, the path and the query. */
    public final g b() {
        String query = query();
        return new g(client.baseUrl + path + (query.isEmpty() ? "" : "?" + query));
    }

    /** The query parameters, e.g. "a=1&b=2". */
    protected String query() {
        return "";
    }

    /** The error an unsuccessful response gives. */
    public final IOException a(r response) {
        return new com.google.b.a.a.b.b_2(response);
    }

    // Stand-in for the Google API client's interceptor of a service request (not served): runs the
    // request's earlier interceptor, if any.
    public static final class ChainedInterceptor implements t {

        final b_2 request;
        final t previous;
        final o httpRequest;

        public ChainedInterceptor(b_2 request, t previous, o httpRequest) {
            this.request = request;
            this.previous = previous;
            this.httpRequest = httpRequest;
        }

        @Override
        public final void a(o sent) throws IOException {
            if (previous != null) {
                previous.a(sent);
            }
        }
    }
}
