// Stand-in for the Google API client's HTTP request (not served): method, URL, content and headers,
// sent on its transport. An unsuccessful answer throws when o (throw on error) is set.
package com.google.b.a.b;

import com.google.b.a.c.JsonObjectParser;

import java.io.IOException;

public final class o {

    public final u transport;
    public final g url;
    /** Request headers. */
    public final HttpHeaders b = new HttpHeaders();
    /** Response headers. */
    public final HttpHeaders c = new HttpHeaders();
    /** Content. */
    public HttpContent f;
    /** Method. */
    public String h;
    /** Throw on an unsuccessful answer. */
    public boolean o = true;
    /** Parser of the answer's content. */
    public JsonObjectParser m_2;
    public f n_2;
    /** Runs before the request is sent. */
    public t l_2;

    o(u transport, String method, g url, HttpContent content) {
        this.transport = transport;
        this.h = method;
        this.url = url;
        this.f = content;
    }

    /** Sends the request and returns the answer. */
    public final r a() throws IOException {
        if (l_2 != null) {
            l_2.a(this);
        }
        // Sent once here; the real request can also retry, follow redirects and run response
        // handlers.
        r response = transport.a(this);
        if (o && !response.a()) {
            throw new HttpResponseException(response);
        }
        return response;
    }
}
