// Stand-in for the Google API client's interceptor of a service request (not served): runs the
// request's earlier interceptor, if any.
package com.google.b.a.a.d;

import com.google.b.a.b.o;
import com.google.b.a.b.t;

import java.io.IOException;

public final class b_2$1 implements t {

    final b_2 request;
    final t previous;
    final o httpRequest;

    public b_2$1(b_2 request, t previous, o httpRequest) {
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
