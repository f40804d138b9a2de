/*
 * Static parsers map page text onto milliseconds and onto the AdSource, AdPosition and
 * ResourceType enums by comparing upper-cased text with constant names, and toJsonArray writes a
 * list of JsonConvertible objects as a JSONArray. Each parser has its own fallback for missing or
 * unmatched input.
 */
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.vast.AdPosition;
import com.longtailvideo.jwplayer.vast.AdSource;
import com.longtailvideo.jwplayer.vast.ResourceType;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the JSON readers and writers of the player.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The page sends times in seconds as text; the result is in milliseconds. "12.5" gives 12500.
     * Text that is not a number throws NumberFormatException.
     */
    public static long parseTime(String seconds) {
        // The cast truncates toward zero, so "0.0019" gives 1, not 2; a null string throws
        // NullPointerException.
        return (long) (Double.parseDouble(seconds) * 1000d);
    }

    /**
     * Reads "client", the key AdConfig writes. "googima" is IMA, as in AdTag. A missing or unknown
     * client gives null.
     */
    public static AdSource parseAdSource(JSONObject object) {
        String client = object.optString("client", null);
        if (client == null) {
            return null;
        }
        // Locale.US keeps the upper-casing independent of the device language, which could
        // otherwise change letters such as i.
        client = client.toUpperCase(Locale.US);
        if (client.equals("GOOGIMA")) {
            client = "IMA";
        }
        for (AdSource source : AdSource.values()) {
            if (source.name().equals(client)) {
                return source;
            }
        }
        return null;
    }

    /**
     * Reads "adposition"; a missing or unknown position is UNKNOWN.
     */
    public static AdPosition parseAdPosition(JSONObject object) {
        // A missing key falls back to an empty string and then to UNKNOWN, since the loop finds no
        // match.
        String position = object.optString("adposition", "").toUpperCase(Locale.US);
        for (AdPosition value : AdPosition.values()) {
            if (value.name().equals(position)) {
                return value;
            }
        }
        return AdPosition.UNKNOWN;
    }

    /**
     * Reads the creative's "type"; a missing or unknown type gives null.
     */
    public static ResourceType resourceTypeFrom(JSONObject object) {
        // Matched like parseAdPosition, but unmatched input gives null, so callers must check.
        String type = object.optString("type", "").toUpperCase(Locale.US);
        for (ResourceType value : ResourceType.values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A null list gives null, so putOpt leaves the key out.
     */
    public static JSONArray toJsonArray(List<? extends JsonConvertible> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (JsonConvertible item : list) {
            // A null element becomes a null entry, keeping positions aligned with the list.
            array.put(item != null ? item.toJson() : null);
        }
        return array;
    }
}
