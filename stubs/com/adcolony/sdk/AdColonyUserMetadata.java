package com.adcolony.sdk;

import android.location.Location;

import org.json.JSONObject;

/**
 * Stand-in for AdColony's user metadata (not served; obfuscated names kept): metadata values (b),
 * the user's location (c); a(key, value) sets a value, a(interest) adds an interest.
 */
public class AdColonyUserMetadata {

    public final JSONObject b = new JSONObject();
    public Location c;

    public AdColonyUserMetadata a(String key, double value) {
        bb.a(b, key, String.valueOf(value));
        return this;
    }

    public AdColonyUserMetadata a(String interest) {
        String interests = b.optString("interests", "");
        bb.a(b, "interests", interests.isEmpty() ? interest : interests + "," + interest);
        return this;
    }
}
