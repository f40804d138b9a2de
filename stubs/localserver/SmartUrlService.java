/*
 * Reads stubs/localserver/smarturl.json from the working directory once, at install, and serves
 * every path under /smarturl/ from that one handler. A malformed path gives 404, any protocol
 * other than hls or http_pd gives 400, and a missing JSON key gives 500. Each size is
 * kbps×1000×duration_s/8/1048576, printed to one decimal place: 800 kbps for 60 s gives 6,000,000
 * bytes, shown as "5.7 MB". Segment bytes come from a Random seeded with the path's hash, so a
 * repeated request returns identical data. An open "bytes=N-" range gives 206 with Content-Range,
 * or 416 when N is past the end.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the smart-URL service that SmartUrlTask asks: a smart URL's path
 * (/smart/ID, /v2/ID or /v2/smart/ID) with protocol=hls or protocol=http_pd is answered with one URL per
 * encoding profile of smarturl.json, each with its size for the content's duration, and for hls
 * also the adaptive master playlist. It serves those media under /media/ID/: the master playlist
 * (each profile at its bandwidth), each profile's playlist (segments of segment_s for the duration),
 * and each segment or .mp4 as media_bytes bytes computed from its path, a download resumed from a
 * byte range. Point SmartUrlTask.baseUrl at {@link #baseUrl}.
 */
public final class SmartUrlService {

    public static final String PREFIX = "/smarturl";

    private SmartUrlService() {
    }

    public static String baseUrl(LocalServer server) {
        return server.baseUrl() + PREFIX;
    }

    public static void install(final LocalServer server) throws IOException {
        final JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(
                    new File(System.getProperty("user.dir"), "stubs/localserver/smarturl.json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.route(PREFIX + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
                Map<String, String> params = LocalServer.params(exchange);
                String protocol = params.get("protocol");
                String[] parts = path.replaceFirst("^/v2/smart/", "/smart/").split("/");
                if (parts.length == 4 && "media".equals(parts[1])) {
                    try {
                        media(exchange, data, parts[3]);
                    } catch (JSONException e) {
                        LocalServer.reply(exchange, 500, "application/json", "{\"error\":\"bad data\"}");
                    }
                    return;
                }
                if (parts.length != 3 || !("smart".equals(parts[1]) || "v2".equals(parts[1])) || parts[2].isEmpty()) {
                    LocalServer.reply(exchange, 404, "application/json", "{\"error\":\"unknown smart URL\"}");
                    return;
                }
                if (!"hls".equals(protocol) && !"http_pd".equals(protocol)) {
                    LocalServer.reply(exchange, 400, "application/json", "{\"error\":\"unknown protocol\"}");
                    return;
                }
                try {
                    LocalServer.reply(exchange, 200, "application/json",
                            answer(data, baseUrl(server) + "/media/" + parts[2], protocol).toString());
                } catch (JSONException e) {
                    LocalServer.reply(exchange, 500, "application/json", "{\"error\":\"bad data\"}");
                }
            }
        });
    }

    /** A media file of a smart URL's answer: the playlists from the profiles, the rest computed bytes. */
    private static void media(HttpExchange exchange, JSONObject data, String name) throws IOException, JSONException {
        JSONArray profiles = data.getJSONArray("profiles");
        StringBuilder playlist = new StringBuilder("#EXTM3U\n");
        int segment = data.getInt("segment_s");
        if (name.equals("master.m3u8")) {
            for (int i = 0; i < profiles.length(); i++) {
                playlist.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(profiles.getJSONObject(i).getInt("kbps") * 1000)
                        .append('\n').append(profiles.getJSONObject(i).getString("profile")).append(".m3u8\n");
            }
        } else if (name.endsWith(".m3u8")) {
            playlist.append("#EXT-X-TARGETDURATION:").append(segment).append('\n');
            for (int i = 0; i * segment < data.getInt("duration_s"); i++) {
                playlist.append("#EXTINF:").append(segment).append(",\n").append(name.replace(".m3u8", "-" + i + ".ts\n"));
            }
            playlist.append("#EXT-X-ENDLIST\n");
        } else {
            byte[] bytes = new byte[data.getInt("media_bytes")];
            new java.util.Random(exchange.getRequestURI().getPath().hashCode()).nextBytes(bytes);
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            if (from > 0 && from < bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
            LocalServer.reply(exchange, from > 0 ? (from < bytes.length ? 206 : 416) : 200, name.endsWith(".ts") ? "video/mp2t" : "video/mp4",
                    java.util.Arrays.copyOfRange(bytes, Math.min(from, bytes.length), bytes.length));
            return;
        }
        LocalServer.reply(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
    }

    private static JSONObject answer(JSONObject data, String mediaBase, String protocol) throws JSONException {
        boolean hls = "hls".equals(protocol);
        int durationS = data.getInt("duration_s");
        JSONArray profiles = data.getJSONArray("profiles");
        JSONArray urls = new JSONArray();
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject p = profiles.getJSONObject(i);
            String name = p.getString("profile");
            double megabytes = p.getInt("kbps") * 1000.0 * durationS / 8 / (1024 * 1024);
            urls.put(new JSONObject()
                    .put("profile", name)
                    .put("url", mediaBase + "/" + name + (hls ? ".m3u8" : ".mp4"))
                    .put("size", String.format(Locale.US, "%.1f MB", megabytes)));
        }
        JSONObject answer = new JSONObject().put("playback_urls", urls);
        if (hls) {
            answer.put("adaptive_urls", new JSONArray().put(new JSONObject().put("url", mediaBase + "/master.m3u8")));
        }
        return answer;
    }
}
