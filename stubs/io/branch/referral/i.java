package io.branch.referral;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the share-link SDK's link builder (not served): collects the link's properties
 * and data and makes the link on the device, {@link #baseUrl} followed by the alias (if any) and
 * a query of every property and data value set; nothing is sent anywhere.
 */
public class i {
    /** Where the links made point. */
    public static String baseUrl = "https://link.videoapp.example/";

    private final Map<String, String> params = new LinkedHashMap<>();
    private String alias = "";

    public i(Context context) {
        d_2.a(context);
    }

    /** Tags of the link. */
    public void a(List<String> tags) {
        params.put("tags", String.join(",", tags));
    }

    /** The link's own path. */
    public void a(String alias) {
        this.alias = alias;
    }

    public void c(String feature) {
        params.put("feature", feature);
    }

    public void b(String channel) {
        params.put("channel", channel);
    }

    public void d(String stage) {
        params.put("stage", stage);
    }

    /** How long (seconds) a click is matched to an install. */
    public void a(int duration) {
        params.put("duration", String.valueOf(duration));
    }

    /** A data value the link carries; null values are left out. */
    public void a(String key, Object value) {
        if (value != null) {
            params.put(key, value.toString());
        }
    }

    /** Makes the link and tells the listener. */
    public void a(d_2.b_2 listener) {
        StringBuilder url = new StringBuilder(baseUrl).append(alias);
        char separator = '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            listener.a(null, new f(e.toString()));
            return;
        }
        listener.a(url.toString(), null);
    }
}
