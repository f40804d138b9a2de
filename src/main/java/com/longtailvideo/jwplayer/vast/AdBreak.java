/*
 * Holds one ad break as a type, an offset and an optional VMAP break, parsed in bulk from a JSON
 * array and written back as a JSON object. Each array element is parsed on its own, so a bad
 * element is skipped while the rest still load.
 */
package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdBreak implements JsonConvertible {

    private String type;
    private String offset;
    private VmapBreak vmap;

    private AdBreak(String type, String offset, VmapBreak vmap) {
        this.type = type;
        this.offset = offset;
        this.vmap = vmap;
    }

    public static List<AdBreak> fromJsonArray(JSONArray rawBreaks) {
        List<AdBreak> adBreaks = new ArrayList<>();
        for(int i = 0; i < rawBreaks.length(); i++) {
            try {
                JSONObject rawBreak = rawBreaks.getJSONObject(i);
                // A missing type or offset stays null, and toJson's putOpt then leaves the key
                // out.
                String type = rawBreak.optString("type", null);
                String offset = rawBreak.optString("offset", null);
                VmapBreak vmap = null;
                if(rawBreak.has("vmap")) {
                    // vmap is read as a string of JSON text and parsed again, while toJson writes
                    // it as a nested object. A missing breakid or timeoffset throws here and drops
                    // the whole break.
                    String rawVmap = rawBreak.getString("vmap");
                    vmap = VmapBreak.fromJson(new JSONObject(rawVmap));
                }
                adBreaks.add(new AdBreak(type, offset, vmap));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adBreaks;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("type", type);
            result.putOpt("offset", offset);
            if (vmap != null) {
                result.put("vmap", vmap.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
