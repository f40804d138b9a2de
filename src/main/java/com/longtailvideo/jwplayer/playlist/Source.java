/*
 * Describes one media source of a playlist item, with its file location, label, default flag,
 * format and optional HTTP headers. It offers JSON parsing, JSON output and a list copy that
 * duplicates header maps. When the JSON has no explicit "type", fromJson infers the format from
 * the file name's extension through parseType.
 */
package com.longtailvideo.jwplayer.playlist;

import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class Source implements JsonConvertible {
    public String file;
    private String label;
    private boolean isDefault;
    public SourceType type;
    private Map<String, String> httpHeaders;

    private Source(String file, String label, boolean isDefault, SourceType type, Map<String, String> httpHeaders) {
        this.file = file;
        this.label = label;
        this.isDefault = isDefault;
        this.type = type;
        this.httpHeaders = httpHeaders;
    }

    public Source() {
    }

    private Source(Source source) {
        file = source.file;
        label = source.label;
        isDefault = source.isDefault;
        type = source.type;
        Map<String, String> _httpHeaders = null;
        if (source.httpHeaders != null) {
            _httpHeaders = new HashMap<>();
            for (Map.Entry<String, String> header : source.httpHeaders.entrySet()) {
                _httpHeaders.put(header.getKey(), header.getValue());
            }
        }
        httpHeaders = _httpHeaders;
    }

    /**
     * "file" is required and throws JSONException when it is absent. Every other key is optional,
     * and "default" falls back to false.
     */
    public static Source fromJson(JSONObject object) throws JSONException {
        String file = object.getString("file");
        String label = object.optString("label", null);
        boolean isDefault = object.optBoolean("default", false);
        SourceType type = null;
        if (object.has("type")) {
            type = parseType(object.getString("type").toUpperCase(Locale.US));
        } else {
            // Derive the type from the file extension
            Pattern p = Pattern.compile("^[^?#]+\\.([a-zA-Z0-9_]+)");
            // The greedy prefix stops before any "?" or "#" and backtracks to the last dot. So
            // "clip.m3u8?t=1" yields "m3u8" and then HLS, while an extension that matches no
            // SourceType leaves type null.
            Matcher m = p.matcher(file);

            if (m.find()) {
                type = parseType(m.group(1).toUpperCase());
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

        return new Source(file, label, isDefault, type, httpHeaders);
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("file", file);
            object.putOpt("label", label);
            object.put("default", isDefault);
            // The type is written in lower case, and parseType reads it back without regard to
            // case.
            object.putOpt("type", type != null ? type.toString().toLowerCase(Locale.US) : null);
            if (httpHeaders != null) {
                object.put("httpheaders", new JSONObject(httpHeaders));
            } else {
                object.put("httpheaders", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Null in, null out. Otherwise each Source is copied through the private copy constructor,
     * with its own header map.
     */
    public static List<Source> copySources(List<Source> sources) {
        List<Source> result = null;
        if (sources != null) {
            result = new ArrayList<>();
            for (Source item : sources) {
                result.add(new Source(item));
            }
        }
        return result;
    }

    /**
     * "m3u8" is checked first so it becomes HLS rather than the deprecated M3U8 constant. An
     * unknown string returns null instead of throwing.
     */
    private static SourceType parseType(String string) {
        if (string.equalsIgnoreCase("m3u8")) {
            return SourceType.HLS;
        }
        for (SourceType type : SourceType.values()) {
            if (type.name().equalsIgnoreCase(string)) {
                return type;
            }
        }
        return null;
    }
}
