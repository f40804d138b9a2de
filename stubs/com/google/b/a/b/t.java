// Stand-in for the Google API client's request interceptor (not served): runs before a request is
// sent.
package com.google.b.a.b;

import java.io.IOException;

public interface t {
    void a(o request) throws IOException;
}
