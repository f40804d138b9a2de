// Stand-in for the Google API client's request factory (not served): makes requests on a transport,
// prepared by the credential.
package com.google.b.a.b;

import com.google.b.a.a.a.a.b.a.a_2;

import java.io.IOException;

public final class HttpRequestFactory {

    private final u transport;
    private final a_2 credential;

    public HttpRequestFactory(u transport, a_2 credential) {
        this.transport = transport;
        this.credential = credential;
    }

    public final o a(String method, g url, HttpContent content) throws IOException {
        o request = new o(transport, method, url, content);
        if (credential != null) {
            credential.initialize(request);
        }
        return request;
    }
}
