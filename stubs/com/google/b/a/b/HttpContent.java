// Stand-in for the Google API client's request content (not served).
package com.google.b.a.b;

public interface HttpContent {
}
