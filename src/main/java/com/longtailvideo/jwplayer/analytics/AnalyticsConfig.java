/*
 * Turns the bundle id into a one-key JSON object for the setup call.
 */
package com.longtailvideo.jwplayer.analytics;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "analytics" block of the page's setup: which app the player runs in.
 */
public final class AnalyticsConfig implements JsonConvertible {
    private String bundleId;

    public AnalyticsConfig(String bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // putOpt skips a null value, so a null bundle id gives an empty object; a
            // JSONException is printed, not thrown, and the object is still returned.
            result.putOpt("bundleId", bundleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
