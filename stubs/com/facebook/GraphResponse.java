package com.facebook;

import org.json.JSONObject;

/** Stand-in for the social SDK's graph response (not served): the object answered, or null. */
public final class GraphResponse {

    /**
     * Has no error part: the SDK's response also carries a FacebookRequestError when a request
     * fails, and this one only holds the object or null.
     */
    public final JSONObject a;

    GraphResponse(JSONObject object) {
        this.a = object;
    }
}
