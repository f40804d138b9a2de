/*
 * Holds one audio track's name, language, group id and its default and auto-select flags, and
 * converts between that and JSON. parseTracks reads the "tracks" array of a JSON object into a
 * list. toJson writes one track back with the same keys, so its output can be parsed again.
 */
package com.longtailvideo.jwplayer.audio;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioTrack implements JsonConvertible {
    public String name;
    public String language;
    public boolean defaultTrack;
    public boolean autoSelect;
    public String groupId;

    private AudioTrack(String name, String language, String groupId, boolean defaultTrack, boolean autoSelect) {
        this.name = name;
        this.language = language;
        this.groupId = groupId;
        this.defaultTrack = defaultTrack;
        this.autoSelect = autoSelect;
    }

    public AudioTrack() {
    }

    /**
     * Returns an empty list, never null, when "tracks" is missing or is not an array. Missing
     * strings become empty through optString and missing flags become false. An element that is
     * not an object is printed and skipped, and the rest still parse.
     */
    public static List<AudioTrack> parseTracks(JSONObject obj) {
        List<AudioTrack> tracks = new ArrayList<>();
        JSONArray arr = obj.optJSONArray("tracks");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject jo = arr.getJSONObject(i);
                    String trackName = jo.optString("name");
                    String language = jo.optString("language");
                    String groupId = jo.optString("groupid");
                    boolean defaultTrack = jo.optBoolean("defaulttrack", false);
                    boolean autoSelect = jo.optBoolean("autoselect", false);

                    tracks.add(new AudioTrack(trackName, language, groupId, defaultTrack, autoSelect));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return tracks;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so a track made with the no-arg constructor leaves out
            // name, language and groupid but still writes both flags.
            object.putOpt("name", name);
            object.putOpt("language", language);
            object.putOpt("groupid", groupId);
            object.putOpt("defaulttrack", defaultTrack);
            object.putOpt("autoselect", autoSelect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
