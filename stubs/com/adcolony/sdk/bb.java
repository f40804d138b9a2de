package com.adcolony.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for AdColony's (obfuscated) JSON helpers: a() puts a value, b() puts a number.
 */
public final class bb {

    private bb() {
    }

    public static boolean a(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean b(JSONObject json, String key, int value) {
        return a(json, key, value);
    }
}
