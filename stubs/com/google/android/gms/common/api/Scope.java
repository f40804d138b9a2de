// Stand-in for Google Play services' OAuth scope (not served).
package com.google.android.gms.common.api;

public final class Scope {

    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
