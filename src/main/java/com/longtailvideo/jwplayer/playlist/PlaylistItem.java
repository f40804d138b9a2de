/*
 * Represents one playlist entry, with its title, media file, sources, tracks, ad schedule, HTTP
 * headers and an optional DRM provider, and converts it to and from JSON. fromJson parses one
 * entry, and parseList and parsePlaylist apply it to an array or to a whole playlist document,
 * skipping entries that fail. Each constructor that receives an ad schedule passes it through
 * setAdSchedule, which keeps hasImaPreroll in step with adSchedule. toJson exports that flag and
 * whether a DRM provider is present, and the copy constructor gives each copy its own source list,
 * track list and header map.
 */
package com.longtailvideo.jwplayer.playlist;

import com.longtailvideo.jwplayer.drm.DrmProvider;
import com.longtailvideo.jwplayer.tracks.Track;
import com.longtailvideo.jwplayer.vast.AdEntry;
import com.longtailvideo.jwplayer.vast.AdSource;
import com.longtailvideo.jwplayer.utils.JsonConvertible;
import com.longtailvideo.jwplayer.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistItem implements JsonConvertible {
    private String title;
    private String description;
    public String file;
    public String image;
    public String mediaId;
    public List<Source> sources;
    private List<Track> tracks;
    private Map<String, String> httpHeaders;
    public DrmProvider drmProvider;
    public List<AdEntry> adSchedule;
    /**
     * Derived from adSchedule by setAdSchedule. Assigning the public adSchedule field directly
     * does not update it.
     */
    private boolean hasImaPreroll = false;

    private PlaylistItem(String title, String description, String file, String image, String mediaId, List<Source> sources, List<Track> tracks, List<AdEntry> adSchedule, Map<String, String> httpHeaders) {
        this.title = title;
        this.description = description;
        this.file = file;
        this.image = image;
        this.mediaId = mediaId;
        this.sources = sources;
        this.tracks = tracks;
        setAdSchedule(adSchedule);
        this.httpHeaders = httpHeaders;
    }

    private PlaylistItem(Builder builder) {
        this(builder.title, builder.description, builder.file, builder.image, builder.mediaId,
                builder.sources, builder.tracks, builder.adSchedule, builder.httpHeaders);
        drmProvider = builder.drmProvider;
    }

    public PlaylistItem() {
    }

    public PlaylistItem(String file) {
        this.file = file;
    }

    /**
     * Sources and tracks are rebuilt element by element through their copy helpers, and headers
     * are copied into a new HashMap. Changing the copy's sources, tracks or headers therefore
     * leaves this item untouched. drmProvider is shared by reference.
     */
    public PlaylistItem(PlaylistItem source) {
        title = source.title;
        description = source.description;
        file = source.file;
        image = source.image;
        mediaId = source.mediaId;
        sources = Source.copySources(source.sources);
        tracks = Track.copyTracks(source.tracks);
        setAdSchedule(AdEntry.copyAll(source.adSchedule));
        drmProvider = source.drmProvider;

        Map<String, String> _httpHeaders = null;
        if (source.httpHeaders != null) {
            _httpHeaders = new HashMap<>();
            for (Map.Entry<String, String> header : source.httpHeaders.entrySet()) {
                _httpHeaders.put(header.getKey(), header.getValue());
            }
        }
        httpHeaders = _httpHeaders;
        drmProvider = source.drmProvider;
    }

    public List<Track> getTracks() {
        // Never returns null. With no tracks set, it returns a fresh empty list, so anything added
        // to that list is not stored on this item.
        return tracks != null ? tracks : new ArrayList<Track>();
    }

    // Stores the schedule and records whether it contains an IMA preroll
    @SuppressWarnings("ConstantConditions")
    private void setAdSchedule(List<AdEntry> adSchedule) {
        // A null schedule clears the flag. Otherwise entries are checked in order, and the first
        // one whose offset is "pre" in any letter case and whose ad source is AdSource.IMA sets
        // the flag. For example, an IMA entry with offset "PRE" sets it, while a "post" IMA entry,
        // or a "pre" entry from another source, does not.
        if (adSchedule == null) {
            hasImaPreroll = false;
            this.adSchedule = adSchedule;
        } else {
            for (AdEntry adEntry : adSchedule) {
                boolean isPreroll = adEntry.offset != null && adEntry.offset.toLowerCase(Locale.US).equals("pre");
                boolean isImaAd = adEntry.ad != null && adEntry.ad.source != null && adEntry.ad.source == AdSource.IMA;
                if (isImaAd && isPreroll) {
                    hasImaPreroll = true;
                    this.adSchedule = adSchedule;
                    return;
                }
            }
            hasImaPreroll = false;
            this.adSchedule = adSchedule;
        }
    }

    /**
     * Only keys that are present are parsed: absent strings stay null, and absent source, track,
     * schedule or header collections stay null rather than empty. A malformed source, track, ad
     * entry or header value throws JSONException to the caller.
     */
    public static PlaylistItem fromJson(JSONObject object) throws JSONException {
        String title = object.optString("title", null);
        String description = object.optString("description", null);
        String file = object.optString("file", null);
        String image = object.optString("image", null);
        String mediaId = object.optString("mediaid", null);

        List<Source> sources = null;
        if (object.has("sources")) {
            sources = new ArrayList<>();
            JSONArray sourceArray = object.getJSONArray("sources");
            for (int i = 0; i < sourceArray.length(); i++) {
                Source source = Source.fromJson(sourceArray.getJSONObject(i));
                sources.add(source);
            }
        }

        List<Track> tracks = null;
        if (object.has("tracks")) {
            tracks = new ArrayList<>();
            JSONArray trackArray = object.getJSONArray("tracks");
            for (int i = 0; i < trackArray.length(); i++) {
                Track source = Track.parseTrack(trackArray.getJSONObject(i));
                tracks.add(source);
            }
        }

        List<AdEntry> adSchedule = null;
        // The schedule may sit under "adschedule" or "schedule", as an array of entries or as an
        // object whose values are entries. The array and object lookups fall back separately, so
        // an "adschedule" array together with a "schedule" object puts both sets in the list,
        // array entries first.
        if (object.has("adschedule") || object.has("schedule")) {
            adSchedule = new ArrayList<>();
            JSONArray schedArray = object.optJSONArray("adschedule");
            if (schedArray == null) {
                schedArray = object.optJSONArray("schedule");
            }
            JSONObject schedObject = object.optJSONObject("adschedule");
            if (schedObject == null) {
                schedObject = object.optJSONObject("schedule");
            }

            if (schedArray != null) {
                for (int i = 0; i < schedArray.length(); i++) {
                    AdEntry entry = AdEntry.fromJson(schedArray.getJSONObject(i));
                    adSchedule.add(entry);
                }
            }
            if (schedObject != null) {
                Iterator<String> keyIter = schedObject.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    JSONObject adObject = schedObject.getJSONObject(key);
                    AdEntry entry = AdEntry.fromJson(adObject);
                    adSchedule.add(entry);
                }
            }
        }

        Map<String, String> httpHeaders = null;
        if (object.has("httpheaders")) {
            httpHeaders = new HashMap<>();
            JSONObject headersObject = object.getJSONObject("httpheaders");
            Iterator<String> iter = headersObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = headersObject.getString(key);
                httpHeaders.put(key, value);
            }
        }

        return new PlaylistItem(title, description, file, image, mediaId, sources, tracks, adSchedule, httpHeaders);
    }

    /**
     * An entry that throws JSONException is printed and left out, so the result can be shorter
     * than the array. For example, three entries where one source lacks "file" give two items.
     */
    public static List<PlaylistItem> parseList(JSONArray array) {
        List<PlaylistItem> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                PlaylistItem item = PlaylistItem.fromJson(array.getJSONObject(i));
                result.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Accepts an object holding a "playlist" array, or a bare array. The text is parsed as a bare
     * array only when it is not an object at all. An object without a usable "playlist" array
     * gives an empty list, as does text that is neither form.
     */
    public static List<PlaylistItem> parsePlaylist(String text) {
        JSONObject object = null;
        JSONArray array = null;
        try {
            object = new JSONObject(text);
            array = object.getJSONArray("playlist");
        } catch (JSONException ignored) {
        }
        if (object == null) {
            try {
                array = new JSONArray(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (array == null) {
            return new ArrayList<>();
        }
        return parseList(array);
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("title", title);
            object.putOpt("description", description);
            object.putOpt("file", file);
            object.putOpt("image", image);
            object.putOpt("mediaid", mediaId);
            object.putOpt("sources", JsonUtils.toJsonArray(sources));
            object.putOpt("tracks", JsonUtils.toJsonArray(tracks));
            object.putOpt("adschedule", JsonUtils.toJsonArray(adSchedule));
            if (httpHeaders != null) {
                object.put("httpheaders", new JSONObject(httpHeaders));
            } else {
                // In org.json, put with a null value removes the key, so an item without headers
                // leaves out "httpheaders".
                object.put("httpheaders", null);
            }
            // True whenever any DrmProvider is attached. The provider itself is not written, and
            // fromJson does not read this key.
            object.put("useswidevine", this.drmProvider != null);
            object.put("hasimapreroll", hasImaPreroll);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null for a null playlist, otherwise a new list of items made with the copy
     * constructor.
     */
    public static List<PlaylistItem> copyPlaylist(List<PlaylistItem> playlist) {
        List<PlaylistItem> result = null;
        if (playlist != null) {
            result = new ArrayList<>();
            for (PlaylistItem item : playlist) {
                result.add(new PlaylistItem(item));
            }
        }
        return result;
    }

    /**
     * Fields are package-visible except file. build sends them through the same constructor
     * fromJson uses, so hasImaPreroll is derived here too, and then attaches drmProvider.
     */
    public static final class Builder {

        String title;
        String description;
        public String file;
        String image;
        String mediaId;
        List<Source> sources;
        List<Track> tracks;
        Map<String, String> httpHeaders;
        List<AdEntry> adSchedule;
        DrmProvider drmProvider;

        public Builder() {
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }

    }
}
