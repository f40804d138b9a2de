package com.adcolony.sdk;

import org.json.JSONObject;

/**
 * Stand-in for AdColony's app options (not served): a(key, value) sets an option.
 */
public class AdColonyAppOptions {

    final JSONObject options = new JSONObject();

    public AdColonyAppOptions a(String key, String value) {
        bb.a(options, key, value);
        return this;
    }
}
