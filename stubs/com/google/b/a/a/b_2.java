// Stand-in for the Google API client's method override (not served): a request whose method is not
// GET or POST is sent as a POST naming its method in a header.
package com.google.b.a.a;

import com.google.b.a.b.o;

public final class b_2 {

    public b_2() {
    }

    public final void b(o request) {
        if (!"GET".equals(request.h) && !"POST".equals(request.h)) {
            request.b.put("X-HTTP-Method-Override", request.h);
            request.h = "POST";
        }
    }
}
