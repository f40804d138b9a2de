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
 * (/smart/ID or /v2/ID) with protocol=hls or protocol=http_pd is answered with one URL per
 * encoding profile of smarturl.json, each with its size for the content's duration, and for hls
 * also the adaptive master playlist. Point SmartUrlTask.baseUrl at {@link #baseUrl}.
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
                String[] parts = path.split("/");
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
