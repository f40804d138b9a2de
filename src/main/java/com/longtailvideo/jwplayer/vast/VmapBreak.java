/*
 * Holds a VMAP break reference: an optional id and item and a required breakid and timeoffset.
 * fromJson throws JSONException when a required key is missing and leaves the caller to handle it,
 * as AdBreak does. toJson writes the fields back, omitting null ones.
 */
package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public final class VmapBreak implements JsonConvertible {

    private String id;
    private Integer item;
    private String breakId;
    private String timeOffset;

    private VmapBreak(String id, Integer item, String breakId, String timeOffset) {
        this.id = id;
        this.item = item;
        this.breakId = breakId;
        this.timeOffset = timeOffset;
    }

    public static VmapBreak fromJson(JSONObject raw) throws JSONException {
        // optString with a null default leaves id null when the key is absent.
        String id = raw.optString("id", null);
        // Integer rather than int, so an absent item stays null and is left out of toJson; a
        // non-numeric item throws.
        Integer item = raw.has("item") ? raw.getInt("item") : null;
        String breakId = raw.getString("breakid");
        String timeOffset = raw.getString("timeoffset");
        return new VmapBreak(id, item, breakId, timeOffset);
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("id", id);
            result.putOpt("item", item);
            result.putOpt("breakid", breakId);
            result.putOpt("timeoffset", timeOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
