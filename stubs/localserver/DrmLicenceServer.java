package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the DRM library's licence server and its protected-content host. The licence
 * server always refuses: it answers every licence or provisioning request with HTTP 403 and the
 * JSON error body the library reads ({"errorCode": 403, "message": reason}), the reason naming
 * who asked (the site of a Widevine custom-data header, or the content id of an NCG request).
 * The content host serves the files under drm/content (a DASH manifest and its segments) with
 * byte ranges, as the download task resumes them; under /play/ they are the catalogue's media too.
 */
public final class DrmLicenceServer {

    public static final String LICENCE_PATH = "/drm/licence";
    public static final String CONTENT_PATH = "/drm/content/";
    public static final String MEDIA_PATH = "/play/";

    /** The folder of the content files (relative to the project's root, where runs start). */
    public static File contentDir = new File("stubs/localserver/drm/content");
    /** The settings of the site this service serves (its players' provider name and custom-data key). */
    public static File siteFile = new File("stubs/localserver/drm/site.properties");

    private static final Pattern FIELD = Pattern.compile("\"(site_id|cid)\"\\s*:\\s*\"([^\"]*)\"");

    private DrmLicenceServer() {
    }

    public static void install(LocalServer server) {
        server.route(LICENCE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                refuse(exchange);
            }
        });
        server.route(CONTENT_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, exchange.getRequestURI().getPath().substring(CONTENT_PATH.length()));
            }
        });
        // the catalogue's media (AppBackend's /play/<id>.mpd, the manifest's segments beside it and the
        // /play/<id>-<n>.mp4 downloads) are this same content
        server.route(MEDIA_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
                serve(exchange, name.endsWith(".mpd") ? "manifest.mpd" : name.endsWith(".mp4") ? "video.m4s" : name);
            }
        });
    }

    /** A setting of the site this service serves: "provider" (the name its players send) or "key"
     * (the 32 bytes they encrypt their custom data with). */
    public static String siteSetting(String name) throws IOException {
        Properties site = new Properties();
        try (Reader in = Files.newBufferedReader(siteFile.toPath())) {
            site.load(in);
        }
        return site.getProperty(name);
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        String body = new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
        String customData = exchange.getRequestHeaders().getFirst("welmelix-customdata-v2");
        String reason;
        String site = customData == null ? null : field(decode(customData), "site_id");
        String cid = field(body, "cid");
        if (site != null) {
            reason = "Site " + site + " holds no licence for this device";
        } else if (cid != null) {
            reason = "No licence for content " + cid;
        } else {
            reason = "Licence request without content or site";
        }
        LocalServer.reply(exchange, 403, "application/json",
                "{\"errorCode\":403,\"message\":\"" + reason.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String field(String json, String name) {
        Matcher matcher = FIELD.matcher(json);
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2);
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange, String name) throws IOException {
        File file = new File(contentDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            LocalServer.reply(exchange, 404, "text/plain", "No such content: " + name);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".mpd") ? "application/dash+xml" : "video/mp4";
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from >= data.length && from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            LocalServer.reply(exchange, 416, type, new byte[0]);
        } else if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] part = new byte[data.length - from];
            System.arraycopy(data, from, part, 0, part.length);
            LocalServer.reply(exchange, 206, type, part);
        } else {
            LocalServer.reply(exchange, 200, type, data);
        }
    }
}
