// Stand-in for the Google API client's platform HTTP transport (not served); see u.
package com.google.b.a.b.b;

public final class e extends com.google.b.a.b.u {
}
