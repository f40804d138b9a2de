// Stand-in for the Google API client's URL (not served).
package com.google.b.a.b;

public final class g {

    public final String url;

    public g(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
