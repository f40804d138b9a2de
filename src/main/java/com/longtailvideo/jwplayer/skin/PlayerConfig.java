/*
 * Holds the settings for an embedded video player and turns them into the JSON configuration
 * object the player is set up with. Values enter through ConfigBuilder, either set field by field
 * or read from view XML attributes in a TypedArray, and the byte-marker constructor moves them
 * into a PlayerConfig. The copy constructor duplicates an existing config, including its playlist
 * and ad settings. Most fields are nullable wrappers where null means unset: toJson leaves such
 * keys out, while getters like getControls and getStretching substitute defaults. toString and
 * toJsonWithAnalytics both build on toJson.
 */
package com.longtailvideo.jwplayer.skin;

import android.content.res.TypedArray;

import com.longtailvideo.jwplayer.analytics.AnalyticsConfig;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.vast.AdConfig;
import com.longtailvideo.jwplayer.vast.AdSource;
import com.longtailvideo.jwplayer.vast.VastSchedule;
import com.longtailvideo.jwplayer.utils.JsonConvertible;
import com.longtailvideo.jwplayer.utils.JsonUtils;
import com.longtailvideo.jwplayer.utils.ParseUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.longtailvideo.jwplayer.res.R.styleable.*;

/**
 * Public fields can be changed after construction; toJson reads whatever values are current when
 * it is called.
 */
public final class PlayerConfig implements JsonConvertible {
    public static final SkinStyle defaultSkin = SkinStyle.SEVEN;

    /**
     * Null means never configured; getControls then reports true, while toJson omits the key.
     */
    private Boolean controls;
    private Boolean autostart;

    private Boolean repeat;

    public String image;
    public String file;
    private String relatedFile;
    public Boolean mute;

    /**
     * Only an explicit false changes the output: toJson maps null and true alike to "auto".
     */
    private Boolean preload;

    public String captionsColor;
    public Integer captionsFontSize;

    private String captionsFontFamily;
    public Integer captionsFontOpacity;
    public String captionsBackgroundColor;
    public Integer captionsBackgroundOpacity;
    public String captionsEdgeStyle;
    public String captionsWindowColor;

    public Integer captionsWindowOpacity;
    public String logoFile;

    private Boolean logoHide;
    public String logoLink;

    private Integer logoMargin;
    private String logoPosition;
    private String relatedOnComplete;

    private String relatedHeading;
    private String relatedAutoplayMessage;
    /**
     * Stays null unless a timer was given, in which case the related JSON has no autoplaytimer
     * key.
     */
    private Integer relatedAutoplayTimer;
    public List<PlaylistItem> playlist;
    public AdConfig advertising;
    private Boolean timeSliderAbove;
    private String stretching;
    public String skinName;
    private String skinActive;
    private String skinInactive;
    private String skinBackground;
    public String skinUrl;

    /** Builds the configuration from the builder; the extra argument is ignored. */
    public PlayerConfig(ConfigBuilder config, byte marker) {
        // Outside code can reach the private field-copying constructor only through this one.
        this(config);
    }

    /**
     * Each builder value is assigned straight across. Playlist and advertising are taken by
     * reference, so changes made later through the builder's list or AdConfig object show up in
     * this config too.
     */
    private PlayerConfig(ConfigBuilder config) {
        this.controls = config.controls;

        this.autostart = config.autostart;
        this.repeat = config.repeat;
        this.image = config.image;
        this.file = config.file;
        this.mute = config.mute;
        this.preload = config.preload;

        this.captionsColor = config.captionsColor;
        this.captionsFontSize = config.captionsFontSize;
        this.captionsFontFamily = config.captionsFontFamily;
        this.captionsFontOpacity = config.captionsFontOpacity;
        this.captionsBackgroundColor = config.captionsBackgroundColor;
        this.captionsBackgroundOpacity = config.captionsBackgroundOpacity;
        this.captionsEdgeStyle = config.captionsEdgeStyle;
        this.captionsWindowColor = config.captionsWindowColor;
        this.captionsEdgeStyle = config.captionsEdgeStyle;
        this.captionsWindowColor = config.captionsWindowColor;
        this.captionsWindowOpacity = config.captionsWindowOpacity;

        this.logoFile = config.logoFile;
        this.logoHide = config.logoHide;
        this.logoLink = config.logoLink;
        this.logoMargin = config.logoMargin;
        this.logoPosition = config.logoPosition;

        this.playlist = config.playlist;
        this.advertising = config.advertising;
        this.stretching = config.stretching;

        this.skinName = config.skinName;
        this.skinActive = config.skinActive;
        this.skinInactive = config.skinInactive;
        this.skinBackground = config.skinBackground;
        this.skinUrl = config.skinUrl;

        this.relatedFile = config.relatedFile;
        this.relatedOnComplete = config.relatedOnComplete;
        this.relatedHeading = config.relatedHeading;
        this.relatedAutoplayMessage = config.relatedAutoplayMessage;
        this.relatedAutoplayTimer = config.relatedAutoplayTimer;

        this.timeSliderAbove = config.timeSliderAbove;
    }

    public PlayerConfig(PlayerConfig config) {
        this.controls = config.controls;
        this.autostart = config.autostart;
        this.repeat = config.repeat;
        this.image = config.image;

        this.file = config.file;
        this.mute = config.mute;
        this.preload = config.preload;
        this.captionsColor = config.captionsColor;
        this.captionsFontSize = config.captionsFontSize;

        this.captionsFontFamily = config.captionsFontFamily;
        this.captionsFontOpacity = config.captionsFontOpacity;
        this.captionsBackgroundColor = config.captionsBackgroundColor;
        this.captionsBackgroundOpacity = config.captionsBackgroundOpacity;
        this.captionsEdgeStyle = config.captionsEdgeStyle;
        this.captionsWindowColor = config.captionsWindowColor;
        this.captionsWindowOpacity = config.captionsWindowOpacity;

        this.logoFile = config.logoFile;
        this.logoHide = config.logoHide;
        this.logoLink = config.logoLink;
        this.logoMargin = config.logoMargin;
        this.logoPosition = config.logoPosition;

        // Unlike the builder constructor, the playlist goes through PlaylistItem.copyPlaylist and
        // advertising through AdConfig.copy instead of reusing the source's references. A null
        // source advertising leaves this one null.
        this.playlist = PlaylistItem.copyPlaylist(config.playlist);
        if (config.advertising != null) {
            this.advertising = config.advertising.copy();
        }
        this.stretching = config.stretching;

        this.skinName = config.skinName;
        this.skinActive = config.skinActive;
        this.skinInactive = config.skinInactive;
        this.skinBackground = config.skinBackground;
        this.skinUrl = config.skinUrl;

        this.relatedFile = config.relatedFile;
        this.relatedOnComplete = config.relatedOnComplete;
        this.relatedHeading = config.relatedHeading;
        this.relatedAutoplayMessage = config.relatedAutoplayMessage;
        this.relatedAutoplayTimer = config.relatedAutoplayTimer;

        this.timeSliderAbove = config.timeSliderAbove;
    }

    /**
     * Check if controls are enabled in the player
     *
     * @return Whether the controls are visible
     */
    public boolean getControls() {
        // Controls count as shown unless explicitly set to false.
        return controls != null ? controls.booleanValue() : true;
    }

    /** Get scaling method. */
    public String getStretching() {
        // The "uniform" default exists only in this getter; toJson writes the raw field and leaves
        // stretching out when it is null.
        return stretching != null ? stretching : "uniform";
    }

    /** Return if advertising is configured for the player or for any playlist item. */
    public boolean hasAdvertising() {
        // Player-level ads win immediately; otherwise each playlist item's adSchedule is checked
        // in order, stopping at the first non-null one.
        if (advertising != null) {
            return true;
        }
        // A null or empty playlist falls through to false.
        if (playlist != null) {
            for (PlaylistItem item : playlist) {
                if (item.adSchedule != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first playlist item whose drmProvider is non-null; a null or empty
     * playlist yields false.
     */
    public boolean hasPlaylistImages() {
        if (playlist != null) {
            for (PlaylistItem item : playlist) {
                if (item.drmProvider != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With all five skin fields null, toJson drops the whole skin object rather than sending an
     * empty one.
     */
    public void clearSkin() {
        skinName = null;
        skinActive = null;
        skinInactive = null;
        skinBackground = null;
        skinUrl = null;
    }

    @Override
    public String toString() {
        // Same content as toJson, serialized with org.json's compact formatting.
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            // These three keys are written on every call, whatever the fields hold.
            jsonObj.put("mobileSdk", true);
            jsonObj.put("base", ".");
            jsonObj.put("sdkplatform", "1");
            // putOpt skips null values, so unset options are absent from the JSON rather than sent
            // as null.
            jsonObj.putOpt("file", file);
            jsonObj.putOpt("controls", controls);
            jsonObj.putOpt("repeat", repeat);
            jsonObj.putOpt("image", image);
            jsonObj.putOpt("autostart", autostart);
            jsonObj.putOpt("mute", mute);
            // Example: preload null gives "auto", true gives "auto", false gives "none".
            String pvalue = Boolean.FALSE.equals(preload) ? "none" : "auto";
            jsonObj.put("preload", pvalue);

            JSONObject captions = new JSONObject();
            captions.putOpt("color", captionsColor);
            captions.putOpt("fontSize", captionsFontSize);
            captions.putOpt("fontFamily", captionsFontFamily);
            captions.putOpt("fontOpacity", captionsFontOpacity);
            captions.putOpt("backgroundColor", captionsBackgroundColor);
            captions.putOpt("backgroundOpacity", captionsBackgroundOpacity);
            captions.putOpt("edgeStyle", captionsEdgeStyle);
            captions.putOpt("windowColor", captionsWindowColor);
            captions.putOpt("windowOpacity", captionsWindowOpacity);

            // The nested object is attached only if at least one caption field was non-null. For
            // instance, with only captionsColor set, the output holds captions with a single color
            // key.
            if (captions.length() > 0) {
                jsonObj.put("captions", captions);
            }

            JSONObject logo = new JSONObject();
            logo.putOpt("file", logoFile);
            logo.putOpt("hide", logoHide);
            logo.putOpt("link", logoLink);
            logo.putOpt("margin", logoMargin);
            logo.putOpt("position", logoPosition);

            // Same rule as captions: an all-null logo adds no logo key.
            if (logo.length() > 0) {
                jsonObj.put("logo", logo);
            }

            JSONObject skin = new JSONObject();
            skin.putOpt("name", skinName);
            skin.putOpt("active", skinActive);
            skin.putOpt("inactive", skinInactive);
            skin.putOpt("background", skinBackground);
            skin.putOpt("url", skinUrl);

            if (skin.length() > 0) {
                jsonObj.put("skin", skin);
            }

            // The playlist is serialized through JsonUtils.toJsonArray, and putOpt leaves the key
            // out if that yields null.
            jsonObj.putOpt("playlist", JsonUtils.toJsonArray(playlist));
            // When no advertising is configured, the JSON of a fresh VastSchedule for
            // AdSource.VAST is sent in its place, so this key does not depend on advertising being
            // set.
            JSONObject adv = advertising != null ? advertising.toJson() : new VastSchedule(AdSource.VAST).toJson();
            jsonObj.putOpt("advertising", adv);
            jsonObj.putOpt("stretching", stretching);

            jsonObj.putOpt("timeSliderAbove", timeSliderAbove);
            // Size and cookies are fixed: the player always fills its view at 100% by 100% with
            // cookies off.
            jsonObj.put("height", "100%");
            jsonObj.put("width", "100%");
            jsonObj.put("cookies", false);

            // The related block needs a non-empty relatedFile. Otherwise the other related fields
            // are ignored even when set; for example, relatedFile "" with a heading gives no
            // related key.
            if (relatedFile != null && !relatedFile.isEmpty()) {
                JSONObject related = new JSONObject();
                related.put("file", relatedFile);
                related.putOpt("autoplaytimer", relatedAutoplayTimer);
                related.putOpt("autoplaymessage", relatedAutoplayMessage);
                related.putOpt("oncomplete", relatedOnComplete);
                related.putOpt("heading", relatedHeading);
                jsonObj.put("related", related);
            }
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still
            // returned, keeping every key written before the failure.
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * config is dereferenced without a check, so it must not be null.
     */
    public String toJsonWithAnalytics(AnalyticsConfig config) {
        JSONObject jsonObj = toJson();
        try {
            // toJson never writes an analytics key, so this adds to the object rather than
            // replacing anything.
            jsonObj.put("analytics", config.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Fields are package-private and have no defaults, so anything not set stays null and
     * PlayerConfig treats it as unset.
     */
    public static final class ConfigBuilder {
        Boolean controls;
        Boolean autostart;
        Boolean repeat;
        String image;

        String file;
        Boolean mute;
        Boolean preload;
        String captionsColor;
        Integer captionsFontSize;
        String captionsFontFamily;
        Integer captionsFontOpacity;
        String captionsBackgroundColor;
        Integer captionsBackgroundOpacity;
        String captionsEdgeStyle;
        String captionsWindowColor;
        Integer captionsWindowOpacity;

        String logoFile;
        Boolean logoHide;
        String logoLink;
        Integer logoMargin;
        String logoPosition;

        String stretching;
        String skinName;
        String skinActive;
        String skinInactive;
        String skinBackground;

        String skinUrl;

        List<PlaylistItem> playlist;
        AdConfig advertising;
        String relatedFile;
        String relatedOnComplete;
        String relatedHeading;
        String relatedAutoplayMessage;
        Integer relatedAutoplayTimer;
        Boolean timeSliderAbove;

        /**
         * Leaves every option null, which gives the defaults described on PlayerConfig's getters
         * and toJson.
         */
        public ConfigBuilder() {}

        /**
         * Reads the JWPlayerView styleable attributes. TypedArray.getString returns null for an
         * undefined attribute, and boolean and integer options are read as strings first and
         * converted through ParseUtils.
         */
        public ConfigBuilder(TypedArray array) {
            this.controls = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_controls));
            this.autostart = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_autostart));
            this.repeat = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_repeat));

            this.image = array.getString(JWPlayerView_jw_image);
            this.file = array.getString(JWPlayerView_jw_file);
            this.mute = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_mute));
            this.preload = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_preload));

            this.captionsColor = array.getString(JWPlayerView_jw_captions_color);
            this.captionsFontSize = ParseUtils.parseInteger(array.getString(JWPlayerView_jw_captions_fontSize));
            this.captionsFontFamily = array.getString(JWPlayerView_jw_captions_fontFamily);
            this.captionsFontOpacity = ParseUtils.parseInteger(array.getString(JWPlayerView_jw_captions_fontOpacity));
            this.captionsBackgroundColor = array.getString(JWPlayerView_jw_captions_backgroundColor);
            this.captionsBackgroundOpacity = ParseUtils.parseInteger(array.getString(JWPlayerView_jw_captions_backgroundOpacity));
            this.captionsEdgeStyle = array.getString(JWPlayerView_jw_captions_edgeStyle);
            this.captionsWindowColor = array.getString(JWPlayerView_jw_captions_windowColor);
            this.captionsWindowOpacity = ParseUtils.parseInteger(array.getString(JWPlayerView_jw_captions_windowOpacity));

            this.logoFile = array.getString(JWPlayerView_jw_logo_file);
            this.logoHide = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_logo_hide));
            this.logoLink = array.getString(JWPlayerView_jw_logo_link);
            this.logoMargin = ParseUtils.parseInteger(array.getString(JWPlayerView_jw_logo_margin));
            this.logoPosition = array.getString(JWPlayerView_jw_logo_position);

            this.stretching = array.getString(JWPlayerView_jw_stretching);

            this.skinName = array.getString(JWPlayerView_jw_skin_name);
            this.skinActive = array.getString(JWPlayerView_jw_skin_active);
            this.skinInactive = array.getString(JWPlayerView_jw_skin_inactive);
            this.skinBackground = array.getString(JWPlayerView_jw_skin_background);
            this.skinUrl = array.getString(JWPlayerView_jw_skin_url);

            // The related attributes are read only when related_file is defined; otherwise all
            // five related fields stay null.
            if (array.hasValue(JWPlayerView_jw_related_file)) {
                this.relatedFile = array.getString(JWPlayerView_jw_related_file);
                this.relatedOnComplete = array.getString(JWPlayerView_jw_related_onComplete);
                this.relatedHeading = array.getString(JWPlayerView_jw_related_heading);
                this.relatedAutoplayMessage = array.getString(JWPlayerView_jw_related_autoplayMessage);

                // The timer is read with getInteger rather than parsed from a string. It is read
                // only when its own attribute is present, so a missing timer stays null.
                if (array.hasValue(JWPlayerView_jw_related_autoplayTimer)) {
                    this.relatedAutoplayTimer = array.getInteger(JWPlayerView_jw_related_autoplayTimer, 10);
                }
            }

            // Read last, outside the related block, so it is set whether or not related_file is
            // present.
            this.timeSliderAbove = ParseUtils.parseBoolean(array.getString(JWPlayerView_jw_time_slider_above));
        }
    }
}
