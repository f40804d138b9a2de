/*
 * Describes one quality level by width, height, bitrate and optional label, converts it to and
 * from JSON, and orders levels by bitrate with auto levels last. Parsing goes through
 * QualityLevelFactory. isAuto, which toString and compareTo both use, treats a level as auto when
 * position is -1 or 0, because index is never set to anything but -1.
 */
package com.longtailvideo.jwplayer.levels;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QualityLevel implements JsonConvertible, Comparable {
    private int index = -1;

    /**
     * Public and -1 by default, so a level counts as auto until a caller sets another position.
     */
    public int position = -1;

    /**
     * The bitrate
     */
    public int bitrate = -1;

    /**
     * The height
     */
    public int height = -1;

    /**
     * The width
     */
    public int width = -1;

    /**
     * Label string of this quality level
     */
    private String label;

    public QualityLevel(int width, int height, int bitrate, String label) {
        this.bitrate = bitrate;
        this.height = height;
        this.label = label;
        this.index = -1;
        this.position = -1;
        this.width = width;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Writes toString rather than the raw label, so an unlabelled level serializes as its
            // derived text.
            object.putOpt("label", this.toString());
            object.putOpt("bitrate", bitrate);
            object.putOpt("height", height);
            object.putOpt("width", width);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Deserialize a JSON object into a quality level
     *
     * @param raw The object to deserialize
     * @return null if deserialization fails, otherwise new instance of the quality level
     */
    public static QualityLevel fromJson(JSONObject raw) {
        QualityLevel level = null;
        try {
            // A missing label throws and makes fromJson return null; absent numeric keys default
            // to -1.
            String label = raw.getString("label");
            int bitrate = raw.has("bitrate") ? raw.getInt("bitrate") : -1;
            int width = raw.has("width") ? raw.getInt("width") : -1;
            int height = raw.has("height") ? raw.getInt("height") : -1;
            if (label.equals("Auto")) {
                // The auto level drops any width, height or bitrate read above.
                level = QualityLevelFactory.createAuto();
            } else {
                level = QualityLevelFactory.create(width, height, bitrate, label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return level;
    }

    public static List<QualityLevel> fromJsonList(JSONObject data) {
        List<QualityLevel> levels = new ArrayList<>();
        JSONArray levelsArray = data.optJSONArray("levels");
        if (levelsArray == null) {
            return levels;
        }
        else {
            for (int i = 0; i < levelsArray.length(); i++) {
                try {
                    // A level that fails to parse is added as null; only a non-object element
                    // makes the method return null.
                    levels.add(QualityLevel.fromJson(levelsArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return levels;
    }

    private boolean isAuto() {
        if (index < 0 && position == -1
                || position == 0 && index == -1) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String result;
        if (label == null && isAuto()) {
            result = "Auto";
        }
        else if (label != null) {
            result = label;
        }
        else if (height > 0) {
            result = height + "p";
        }
        else {
            // Integer division: bitrate 1500000 gives "1500 kbps", while 999 or the unset -1 gives
            // "0 kbps".
            result = (bitrate / 1000) + " kbps";
        }
        return result;
    }

    @Override
    public final int compareTo(Object another) {
        final QualityLevel rs = (QualityLevel)another;
        // When this level is auto it returns 1 before rs is checked, and an auto rs returns -1.
        // Two other levels compare by ascending bitrate. A non-QualityLevel argument throws
        // ClassCastException at the cast.
        if (this.isAuto()) {
            return 1;
        } else if (rs.isAuto()) {
            return -1;
        } else {
            Integer left = this.bitrate;
            Integer right = rs.bitrate;

            return left.compareTo(right);
        }
    }
}
