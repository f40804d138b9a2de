/*
 * Parses a creative from JSON: its click-through, resource, resource type, height, width and
 * optional creativeview strings. The constructor is private, so instances are built through
 * fromJson.
 */
package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Creative {
    private String clickThrough;
    private int height;
    private int width;
    private String resource;
    private ResourceType resourceType;
    private List<String> creativeViews;

    private Creative(String click, int height, int width, String resource, ResourceType type, List<String> creativeViews) {
        this.clickThrough = click;
        this.height = height;
        this.width = width;
        this.resource = resource;
        this.resourceType = type;
        this.creativeViews = creativeViews;
    }

    public static Creative fromJson(JSONObject raw) {
        Creative result = null;
        try {
            // click, resource, height and width are required; a missing or ill-typed one throws
            // JSONException, and fromJson returns null without logging.
            String click = raw.getString("click");
            String resource = raw.getString("resource");
            ResourceType type = JsonUtils.resourceTypeFrom(raw);
            int height = raw.getInt("height");
            int width = raw.getInt("width");
            List<String> creativeViews;
            if (raw.has("creativeview")) {
                creativeViews = new ArrayList<>();
                JSONArray creativeViewValues = raw.getJSONArray("creativeview");
                for (int i = 0; i < creativeViewValues.length(); i++) {
                    creativeViews.add(creativeViewValues.getString(i));
                }
            } else {
                // An absent creativeview gives an immutable empty list rather than null.
                creativeViews = Collections.emptyList();
            }
            result = new Creative(click, height, width, resource, type, creativeViews);
        } catch (JSONException e) {
        }
        return result;
    }
}
