// Stand-in for the Google API client's empty request content (not served).
package com.google.b.a.b;

public final class e implements HttpContent {
}
