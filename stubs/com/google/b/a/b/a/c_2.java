// Stand-in for the Google API client's older-platform HTTP transport (not served); see u.
package com.google.b.a.b.a;

public final class c_2 extends com.google.b.a.b.u {
}
