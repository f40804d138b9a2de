package com.longtailvideo.jwplayer.ads.parse;

import com.longtailvideo.jwplayer.ads.AdBreakList;
import com.longtailvideo.jwplayer.ads.BufferStatus;
import com.longtailvideo.jwplayer.ads.CompanionList;
import com.longtailvideo.jwplayer.ads.ControlsFlag;
import com.longtailvideo.jwplayer.ads.CreativeInfo;
import com.longtailvideo.jwplayer.ads.ItemSelection;
import com.longtailvideo.jwplayer.ads.LinearAd;
import com.longtailvideo.jwplayer.ads.MethodName;
import com.longtailvideo.jwplayer.ads.OffsetCreative;
import com.longtailvideo.jwplayer.ads.RelatedItems;
import com.longtailvideo.jwplayer.ads.StateChange;
import com.longtailvideo.jwplayer.ads.StateTransition;
import com.longtailvideo.jwplayer.ads.TaggedCreative;
import com.longtailvideo.jwplayer.ads.TimedAdBreak;
import com.longtailvideo.jwplayer.ads.TrackedCreative;
import com.longtailvideo.jwplayer.core.PlaybackState;
import com.longtailvideo.jwplayer.utils.JsonUtils;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.playlist.StringHolder;
import com.longtailvideo.jwplayer.vast.AdBreak;
import com.longtailvideo.jwplayer.vast.AdPosition;
import com.longtailvideo.jwplayer.vast.AdSource;
import com.longtailvideo.jwplayer.vast.Creative;
import com.longtailvideo.jwplayer.vast.VmapBreak;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class can be used to convert JSON strings to Java objects.
 */
public final class AdParser {

    /**
     * Parses a TaggedCreative from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link TaggedCreative} object, or null if parsing failed
     */
    public static TaggedCreative parseTaggedCreative(String json) {
        // Stays null unless every step succeeds. Callers must therefore check every parser's
        // result for null.
        TaggedCreative creative = null;
        try {
            // optString gives an empty string, never null, for a missing key. So absent tag and
            // type arrive as "".
            JSONObject jsonCreative = new JSONObject(json);
            String tag = jsonCreative.optString("tag");
            AdSource source = JsonUtils.parseAdSource(jsonCreative);
            String creativetype = jsonCreative.optString("creativetype");

            creative = new TaggedCreative(tag, source, creativetype);
        } catch (JSONException jex) {
            // The exception is only printed. The caller sees nothing but the null return.
            jex.printStackTrace();
        }
        return creative;
    }

    /**
     * Parses a CreativeInfo from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link CreativeInfo} object, or null if parsing failed
     */
    public static CreativeInfo parseCreativeInfo(String json) {
        CreativeInfo info = null;
        try {
            JSONObject jsonCreative = new JSONObject(json);
            AdSource source = JsonUtils.parseAdSource(jsonCreative);
            String creativeType = jsonCreative.optString("creativetype");
            String tag = jsonCreative.optString("tag");

            info = new CreativeInfo(source, creativeType, tag);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return info;
    }


    /**
     * Parses a LinearAd from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link LinearAd} object, or null if parsing failed
     */
    public static LinearAd parseLinearAd(String json) {
        LinearAd creative = null;
        try {
            JSONObject jsonAd = new JSONObject(json);
            AdPosition adInfo = JsonUtils.parseAdPosition(jsonAd);
            String adSystem = jsonAd.optString("adsystem");
            String adTitle = jsonAd.optString("adtitle");
            String click = jsonAd.optString("clickThroughUrl");
            AdSource source = JsonUtils.parseAdSource(jsonAd);
            String creativeType = jsonAd.optString("creativetype");
            String linear = jsonAd.optString("linear");
            // optJSONObject returns null when mediafile is missing or not an object. Both cases
            // give a holder with a null file.
            JSONObject jsonMedia = jsonAd.optJSONObject("mediafile");
            StringHolder mediaFile;
            if (jsonMedia == null) {
                mediaFile = new StringHolder(null);
            } else {
                // An object without file gives "" rather than null. This keeps it apart from the
                // missing-object case.
                String file = jsonMedia.optString("file");
                mediaFile = new StringHolder(file);
            }

            String tag = jsonAd.optString("tag");
            String vastVersion = jsonAd.optString("vastversion");
            String wrapper = jsonAd.optString("wrapper");
            // If vmap is present but its value is not an object, getJSONObject throws. The whole
            // ad then parses to null.
            VmapBreak vmap = jsonAd.has("vmap")
                    ? VmapBreak.fromJson(jsonAd.getJSONObject("vmap"))
                    : null;

            creative = new LinearAd(adInfo, adSystem, adTitle, click, source, creativeType, linear, mediaFile, tag, vastVersion, wrapper, vmap);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return creative;
    }

    /**
     * Parses a ControlsFlag from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link ControlsFlag} object, or null if parsing failed
     */
    public static ControlsFlag parseControlsFlag(String json) {
        ControlsFlag controls = null;
        try {
            JSONObject obj = new JSONObject(json);
            // getBoolean throws when controls is missing, so there is no default value and the
            // result is null.
            controls = new ControlsFlag(obj.getBoolean("controls"));
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return controls;
    }

    /**
     * Parses a TimedAdBreak from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link TimedAdBreak} object, or null if parsing failed
     */
    public static TimedAdBreak parseTimedAdBreak(String json) {
        TimedAdBreak ctx = null;
        try {
            JSONObject jsonAd = new JSONObject(json);
            AdSource source = JsonUtils.parseAdSource(jsonAd);
            String creativeType = jsonAd.optString("creativetype");
            // duration and position are both required. If either key is absent, the whole break
            // parses to null.
            long duration = JsonUtils.parseTime(jsonAd.getString("duration"));
            long position = JsonUtils.parseTime(jsonAd.getString("position"));

            // A missing or non-numeric sequence becomes -1.
            int sequence = jsonAd.optInt("sequence", -1);
            String tag = jsonAd.optString("tag");
            ctx = new TimedAdBreak(source, creativeType, duration, position, sequence, tag);
        } catch (JSONException | NumberFormatException jex) {
            jex.printStackTrace();
        }
        return ctx;
    }

    /**
     * Parses a BufferStatus from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link BufferStatus} object, or null if parsing failed
     */
    public static BufferStatus parseBufferStatus(String json) {
        BufferStatus status = null;
        try {
            JSONObject obj = new JSONObject(json);
            // All three keys are required. A missing or non-integer bufferPercent yields null.
            int bufferPercent = obj.getInt("bufferPercent");
            long position = JsonUtils.parseTime(obj.getString("position"));
            long duration = JsonUtils.parseTime(obj.getString("duration"));
            status = new BufferStatus(bufferPercent, position, duration);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return status;
    }

    /**
     * Parses a TrackedCreative from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link TrackedCreative} object, or null if parsing failed
     */
    public static TrackedCreative parseTrackedCreative(String json) {
        TrackedCreative creative = null;
        try {
            JSONObject jsonCreative = new JSONObject(json);
            AdSource source = JsonUtils.parseAdSource(jsonCreative);
            String creativeType = jsonCreative.optString("creativetype");
            String tag = jsonCreative.optString("tag");
            creative = new TrackedCreative(source, creativeType, tag);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return creative;
    }

    /**
     * Parses a OffsetCreative from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link OffsetCreative} object, or null if parsing failed
     */
    public static OffsetCreative parseOffsetCreative(String json) {
        OffsetCreative ctx = null;
        try {
            JSONObject jsonAd = new JSONObject(json);
            AdPosition adInfo = JsonUtils.parseAdPosition(jsonAd);
            AdSource source = JsonUtils.parseAdSource(jsonAd);
            String offset = jsonAd.optString("offset");
            String tag = jsonAd.optString("tag");

            ctx = new OffsetCreative(adInfo, source, offset, tag);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return ctx;
    }

    /**
     * Parses a StateTransition from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link StateTransition} object, or null if parsing failed
     */
    public static StateTransition parseStateTransition(String json) {
        StateTransition transition = null;
        try {
            JSONObject jsonTransition = new JSONObject(json);
            String creativeType = jsonTransition.optString("creativetype");
            // Upper-casing lets a lowercase name match the enum, e.g. "paused" becomes "PAUSED".
            // Locale.US keeps locale case rules, such as a Turkish dotted capital I, from breaking
            // that match. An unknown name makes valueOf throw IllegalArgumentException. That
            // exception is not a JSONException, so a separate catch turns it into a null result.
            PlaybackState newState = PlaybackState.valueOf(jsonTransition.getString("newstate").toUpperCase(Locale.US));
            PlaybackState oldState = PlaybackState.valueOf(jsonTransition.getString("oldstate").toUpperCase(Locale.US));
            String tag = jsonTransition.optString("tag");

            transition = new StateTransition(creativeType, newState, oldState, tag);
        } catch (IllegalArgumentException iex) {
            iex.printStackTrace();
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return transition;
    }

    /**
     * Parses a AdBreakList from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link AdBreakList} object, or null if parsing failed
     */
    public static AdBreakList parseAdBreakList(String json) {
        AdBreakList abl = null;
        try {
            JSONObject ablObj = new JSONObject(json);
            String tag = ablObj.optString("tag");
            AdSource source = JsonUtils.parseAdSource(ablObj);
            // adbreaks is required. Without it the whole list parses to null, even when source and
            // tag are present.
            List<AdBreak> breaks = AdBreak.fromJsonArray(ablObj.getJSONArray("adbreaks"));

            abl = new AdBreakList(source, breaks, tag);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return abl;
    }

    /**
     * Parses a StateChange from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link StateChange} object, or null if parsing failed
     */
    public static StateChange parseStateChange(String json) {
        StateChange change = null;
        try {
            JSONObject obj = new JSONObject(json);
            String creativeType = obj.optString("creativetype");
            // Same rules as parseStateTransition: names are upper-cased with Locale.US, and an
            // unknown name is caught and gives a null result.
            PlaybackState newState = PlaybackState.valueOf(obj.getString("newstate").toUpperCase(Locale.US));
            PlaybackState oldState = PlaybackState.valueOf(obj.getString("oldstate").toUpperCase(Locale.US));
            String tag = obj.optString("tag");
            change = new StateChange(creativeType, newState, oldState, tag);
        } catch (IllegalArgumentException iex) {
            iex.printStackTrace();
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return change;
    }

    /**
     * Parses a CompanionList from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link CompanionList} object, or null if parsing failed
     */
    public static CompanionList parseCompanionList(String json) {
        CompanionList clist = null;
        try {
            JSONObject cObj = new JSONObject(json);
            // Unlike the other parsers, tag is read with getString here, so a missing tag returns
            // null.
            String tag = cObj.getString("tag");
            JSONArray jsonCreatives = cObj.getJSONArray("companions");
            // An empty companions array gives an empty list. A single element that is not an
            // object fails the whole list.
            List<Creative> creatives = new ArrayList<Creative>();
            for (int i = 0; i < jsonCreatives.length(); i++) {
                creatives.add(Creative.fromJson(jsonCreatives.getJSONObject(i)));
            }
            clist = new CompanionList(tag, creatives);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return clist;
    }

    /**
     * Parses a RelatedItems from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link RelatedItems} object, or null if parsing failed
     */
    public static RelatedItems parseRelatedItems(String json) {
        RelatedItems items = null;
        try {
            JSONObject obj = new JSONObject(json);
            // items, method and relatedFile are all required. The order of the reads does not
            // matter, since any failure returns null.
            List<PlaylistItem> playlist = PlaylistItem.parseList(obj.getJSONArray("items"));
            String method = obj.getString("method");
            String relatedFile = obj.getString("relatedFile");
            items = new RelatedItems(method, relatedFile, playlist);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return items;
    }

    /**
     * Parses a MethodName from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link MethodName} object, or null if parsing failed
     */
    public static MethodName parseMethodName(String json) {
        MethodName name = null;
        try {
            JSONObject obj = new JSONObject(json);
            // A missing method returns null rather than a MethodName holding "".
            name = new MethodName(obj.getString("method"));
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return name;
    }

    /**
     * Parses a ItemSelection from its JSON representation.
     *
     * @param json The JSON string to be parsed
     * @return The {@link ItemSelection} object, or null if parsing failed
     */
    public static ItemSelection parseItemSelection(String json) {
        ItemSelection selection = null;
        try {
            JSONObject jsonSelection = new JSONObject(json);
            // item must be a JSON object, otherwise the selection parses to null.
            PlaylistItem item = PlaylistItem.fromJson(jsonSelection.getJSONObject("item"));
            // Only the exact, case-sensitive "manual" gives false. "Manual", "auto" or any other
            // value gives true, and a missing method gives null.
            boolean useAlternateSource = !jsonSelection.getString("method").equals("manual");
            selection = new ItemSelection(item, useAlternateSource);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return selection;
    }

}
