/*
 * Models a track attached to media, with file, kind, label and default flag, and converts it to
 * and from JSON. parseTrack reads one object, and parseTracks and parseTracksFromText build lists
 * from an array or from raw text. copyTracks duplicates a list field by field.
 */
package com.longtailvideo.jwplayer.tracks;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Track implements JsonConvertible {
    public String file;
    public TrackKind kind;
    public String label;
    /**
     * Boxed on purpose of the shown code paths: parseTrack always sets true or false, but the
     * no-arg constructor leaves it null, and toJson then leaves out "default".
     */
    public Boolean isDefault;

    public static final TrackKind DEFAULT_KIND = TrackKind.CAPTIONS;

    private Track(String file, TrackKind kind, String label, Boolean isDefault) {
        this.file = file;
        this.kind = kind;
        this.label = label;
        this.isDefault = isDefault;
    }
    
    public Track() {
    }

    private Track(Track track) {
        this(track.file, track.kind, track.label, track.isDefault);
    }

    public static Track parseTrack(JSONObject jo) throws JSONException {
        // "id" takes priority over "file" when both are present.
        String file = jo.optString("id", null);
        TrackKind kind = null;
        // Falls back to "file" when no "id" is given
        if (file == null) {
            file = jo.optString("file", null);
        }
        if (jo.has("kind")) {
            // "kind" must name a TrackKind constant in any letter case, for example "captions"
            // becomes CAPTIONS. Any other value makes valueOf throw IllegalArgumentException,
            // which is not a JSONException. Without "kind", the kind stays null.
            kind = TrackKind.valueOf(jo.getString("kind").toUpperCase(Locale.US));
        }
        String label = jo.optString("label", null);
        boolean isDefault = jo.optBoolean("default", false);

        return new Track(file, kind, label, isDefault);
    }

    /**
     * Null in, null out. Elements that throw JSONException are printed and skipped.
     */
    public static List<Track> parseTracks(JSONArray array) {
        List<Track> list = null;
        if (array != null) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(parseTrack(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * An object yields its "tracks" array, or null when that key is missing. The text is parsed as
     * a bare array only when it is not an object, and text that is neither also gives null.
     */
    public static List<Track> parseTracksFromText(String text) {
        JSONObject obj = null;
        JSONArray arr = null;
        try {
            obj = new JSONObject(text);
            arr = obj.optJSONArray("tracks");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            try {
                arr = new JSONArray(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parseTracks(arr);
    }

    /**
     * Null in, null out. Each copy takes the same file, kind, label and isDefault values as the
     * original.
     */
    public static List<Track> copyTracks(List<Track> tracks) {
        List<Track> result = null;
        if (tracks != null) {
            result = new ArrayList<>();
            for (Track track : tracks) {
                result.add(new Track(track));
            }
        }
        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("file", file);
            object.putOpt("kind", kind != null ? kind.toString().toLowerCase(Locale.US) : null);
            object.putOpt("label", label);
            object.putOpt("default", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
