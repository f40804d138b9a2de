package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data holder class which embeds an {@link com.longtailvideo.jwplayer.vast.AdTag} and an offset.
 */
public final class AdEntry implements JsonConvertible {

    private static final Linearity DEFAULT_TYPE = Linearity.LINEAR;

    private AdEntry(String offset, AdTag ad, Linearity type) {
        this.offset = offset;
        this.ad = ad;
        this.type = type;
    }

    /**
     * This is a deep copy: the AdTag is duplicated, so edits to the copy do not reach src. src.ad
     * must be non-null.
     */
    private AdEntry(AdEntry src) {
        this(src.offset, new AdTag(src.ad), src.type);
    }

    public AdEntry() {
        this(null, null, DEFAULT_TYPE);
    }

    /**
     * Ad offset
     */
    public String offset;

    /**
     * Ad object embedded within
     */
    public AdTag ad;

    /**
     * Ad type. Linear or Non-Linear.
     */
    private Linearity type;

    /**
     * Deserialize a JSONObject into an {@link com.longtailvideo.jwplayer.vast.AdEntry}
     *
     * @param raw The raw JSON data
     * @return An instance of {@link com.longtailvideo.jwplayer.vast.AdEntry}
     * @throws JSONException if the offset is missing
     */
    public static AdEntry fromJson(JSONObject raw) throws JSONException {
        // offset is required; a missing one throws out of this method.
        String offset = raw.getString("offset");
        // An unknown type name makes valueOf throw IllegalArgumentException, which is not caught
        // here.
        String type = raw.optString("type", null);
        Linearity linearType = type != null ? Linearity.valueOf(type.toUpperCase(Locale.US))
                                            : DEFAULT_TYPE;
        // The tag may sit under "ad" or directly in this object. AdTag.fromJson returns null on
        // bad input, which leaves ad null.
        AdTag ad = raw.has("ad")
                   ? AdTag.fromJson(raw.getJSONObject("ad"))
                   : AdTag.fromJson(raw);
        return new AdEntry(offset, ad, linearType);
    }

    /**
     * A null list stays null rather than becoming empty, and each entry is deep copied.
     */
    public static List<AdEntry> copyAll(List<AdEntry> src) {
        if (src == null) {
            return null;
        }

        List<AdEntry> result = new ArrayList<>();
        for (AdEntry adEntry : src) {
            result.add(new AdEntry(adEntry));
        }
        return result;
    }

    /**
     * Returns the representative json representation of this object
     * @return json representation
     */
    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("offset", offset);
            result.put("ad", ad != null ? ad.toJson() : null);
            result.put("type", type.toString().toLowerCase(Locale.US));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
