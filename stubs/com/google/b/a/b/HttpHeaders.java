// Stand-in for the Google API client's HTTP headers (not served): header names to values.
package com.google.b.a.b;

import java.util.HashMap;

public final class HttpHeaders extends HashMap<String, Object> {
}
