// Stand-in for the Google API client's service client (not served): its base URL, application name,
// request factory (b) and JSON parser (a()).
package com.google.b.a.a.d;

import com.google.b.a.b.HttpRequestFactory;
import com.google.b.a.c.JsonObjectParser;

public abstract class GoogleClient {

    public final String baseUrl;
    public final String applicationName;
    public final HttpRequestFactory b;

    protected GoogleClient(String rootUrl, String applicationName, HttpRequestFactory requestFactory) {
        this.baseUrl = rootUrl;
        this.applicationName = applicationName;
        this.b = requestFactory;
    }

    public final JsonObjectParser a() {
        return new JsonObjectParser();
    }
}
