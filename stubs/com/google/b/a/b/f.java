// Stand-in for the Google API client's gzip content encoding (not served): a marker that the request
// content may be compressed; the in-process transport sends nothing over a wire.
package com.google.b.a.b;

public final class f {
}
