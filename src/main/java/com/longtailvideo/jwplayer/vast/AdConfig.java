/*
 * Base for ad configurations: holds the ad source and shared display settings, copies them for
 * subclasses, and serializes them under lowercase keys. Subclasses implement copy and extend
 * toJson by adding keys to the object returned here, which is null when serialization fails.
 */
package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdConfig implements JsonConvertible{

    public AdConfig(AdSource adSource) {
        this.source = adSource;
    }

    /**
     * Copies references field by field; subclasses call it from their own copy constructors before
     * copying their own state.
     */
    public AdConfig(AdConfig src) {
        this.adMessage = src.adMessage;
        this.skipOffset = src.skipOffset;
        this.cueText = src.cueText;
        this.skipText = src.skipText;
        this.skipMessage = src.skipMessage;
        this.source = src.source;
    }

    /**
     * Ad message text.
     */
    private String adMessage;

    /**
     * Skip offset; -1 when not set.
     */
    private int skipOffset = -1;

    /**
     * Cue text.
     */
    private String cueText;

    /**
     * Text of the skip button.
     */
    private String skipText;

    /**
     * Skip message text.
     */
    private String skipMessage;

    /**
     * AdSource client reference this configuration pertains to
     */
    public AdSource source;

    /**
     * Visibility of VPAID creative controls.
     */
    private Boolean vpaidControls;

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // source must be non-null or this throws NullPointerException; Locale.US keeps "IMA"
            // as "ima" under any default locale.
            result.putOpt("client", source.toString().toLowerCase(Locale.US));
            result.putOpt("admessage", adMessage);
            // -1 marks an unset offset, so it is left out; putOpt also drops any null string.
            if (skipOffset != -1) {
                result.putOpt("skipoffset", skipOffset);
            }
            result.putOpt("cuetext", cueText);
            result.putOpt("skiptext", skipText);
            result.putOpt("skipmessage", skipMessage);
            result.putOpt("vpaidcontrols", vpaidControls);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null tells subclass toJson methods to skip their additions.
            result = null;
        }
        return result;
    }

    public abstract AdConfig copy();
}
