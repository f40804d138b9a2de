/*
 * Holds an ad source and one or more tag strings, read from and written to JSON. fromJson accepts
 * "tag" either as an array or as a single string. It returns null when the source or tag is
 * missing or the source names no AdSource. toJson writes one tag as a plain string and several as
 * an array, so a one-element array comes back as a string.
 */
package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdTag implements JsonConvertible {

    public AdSource source;
    private List<String> tags;

    public AdTag() {
    }

    public AdTag(AdTag src) {
        this.source = src.source;

        List<String> sourceTags = src.tags;
        // A new list, so later changes to this copy's tags leave src's tags untouched.
        this.tags = new ArrayList<>(sourceTags.size());
        for(String tag : sourceTags) {
            this.tags.add(tag);
        }
    }

    private AdTag(AdSource source, String... tags) {
        this.source = source;
        List<String> list = new ArrayList<>();
        Collections.addAll(list, tags);
        this.tags = list;
    }

    public static AdTag fromJson(JSONObject raw) {
        AdTag adTag = null;
        try {
            String client = raw.getString("source").toUpperCase(Locale.US);
            // Example: "googima" or "GoogIMA" becomes "GOOGIMA" and maps to IMA, and "vast" maps
            // to VAST. Any other name makes valueOf throw IllegalArgumentException, caught below.
            if(client.equals("GOOGIMA")) {
                client = "IMA";
            }
            AdSource adSource = AdSource.valueOf(client);
            // optJSONArray returns null for a non-array value, sending a plain string tag to the
            // else branch.
            JSONArray tags = raw.optJSONArray("tag");
            if (tags != null) {
                List<String> tagValues = new ArrayList<>();
                for (int i = 0; i < tags.length(); i++) {
                    String value = tags.getString(i);
                    tagValues.add(value);
                }

                adTag = new AdTag(adSource, tagValues.toArray(new String[tagValues.size()]));
            } else {
                String tag = raw.getString("tag");
                adTag = new AdTag(adSource, tag);
            }
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return adTag;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("source", source != null ? source.toString().toLowerCase(Locale.US) : null);
            // tags must be non-null and non-empty: an empty list reaches tags.get(0) and throws
            // IndexOutOfBoundsException, which the JSONException catch does not stop.
            if (tags.size() > 1) {
                JSONArray array = new JSONArray();
                for (String tag : tags) {
                    array.put(tag);
                }
                result.put("tag", array);
            }
            else {
                result.put("tag", tags.get(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
