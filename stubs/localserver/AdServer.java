package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server the ad SDK (com.dorvero.android.ads) calls. An ad request
 * (/ads/adapi.php?zoneid=SPOT&ux=KIND) is answered with an ad of the kind listed for the spot in
 * ads/spots.txt (else native for a native request, HTML otherwise): HTML, VAST (its media files and
 * tracking URLs pointing back here; a companion one adds an HTML companion creative; a wrapper pointing to
 * another spot's VAST), native JSON or a mediation (the adapter the spot names, else InMobi's native or
 * interstitial by the request's kind, with that adapter's parameters from ads/mediation.json), with the
 * X-VSERV-* headers the SDK routes by; a "none" spot gets an empty answer (no fill), an "error" spot a
 * server error. Tracking calls (/ads/track) and clicks (/ads/click) are recorded; /ads/media serves the
 * ads' images, and a VAST media file ad-BITRATE.mp4/.mp3 as a hundredth of a second of its bitrate in
 * bytes computed from its name.
 * The SDK is pointed here through AdFetcher.adServerUrl = adRequestUrl(server).
 */
public final class AdServer {

    private static final File DATA = new File("stubs/localserver/ads");
    private static final int UX_NATIVE = 2;

    private final String baseUrl;
    private final Map<String, String> spots = new HashMap<String, String>();
    private final Map<String, String> adapters = new HashMap<String, String>();
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        for (String line : Files.readAllLines(new File(DATA, "spots.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && !line.startsWith("#")) {
                spots.put(parts[0], parts[1]);
            }
            if (parts.length == 3 && !line.startsWith("#")) {
                adapters.put(parts[0], parts[2]);
            }
        }
    }

    /** Registers the ad server's routes on the server. */
    public static AdServer install(LocalServer server) throws IOException {
        final AdServer ads = new AdServer(server.baseUrl());
        server.route("/ads/adapi.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ads.answerAdRequest(exchange);
            }
        });
        server.route("/ads/track", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = LocalServer.params(exchange);
                ads.hits.add(params.get("event") + " " + params.get("spot"));
                LocalServer.reply(exchange, 200, "text/plain", "");
            }
        });
        server.route("/ads/click", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ads.hits.add("click " + LocalServer.params(exchange).get("spot"));
                LocalServer.reply(exchange, 200, "text/html", "<html><body>ChillX Premium</body></html>");
            }
        });
        server.route("/ads/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/ads/media/".length());
                File file = new File(DATA, name);
                Matcher media = Pattern.compile("ad-(\\d+)\\.(mp4|mp3)").matcher(name);
                if (media.matches()) {
                    byte[] data = new byte[Integer.parseInt(media.group(1)) * 1000 / 8 / 100];
                    // Unlike a real ad server's media, these bytes are random rather than encoded
                    // audio or video; seeding with the name's hash gives the same name the same
                    // bytes each time, and e.g. ad-800.mp4 gets 800*1000/8/100 = 1000 bytes.
                    new Random(name.hashCode()).nextBytes(data);
                    LocalServer.reply(exchange, 200, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", data);
                } else if (name.contains("/") || !file.isFile()) {
                    LocalServer.reply(exchange, 404, "text/plain", "no such media: " + name);
                } else {
                    LocalServer.reply(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                }
            }
        });
        return ads;
    }

    /** The URL the SDK's ad requests go to. */
    public static String adRequestUrl(LocalServer server) {
        return server.baseUrl() + "/ads/adapi.php";
    }

    /** Tracking and click calls received so far, as "event spot" (e.g. "start video-preroll"). */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<String>(hits);
        }
    }

    private void answerAdRequest(HttpExchange exchange) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        String spot = params.get("zoneid");
        int ux = params.containsKey("ux") ? Integer.parseInt(params.get("ux")) : 0;
        String kind = spots.containsKey(spot) ? spots.get(spot) : ux == UX_NATIVE ? "native" : "html";
        String impression = baseUrl + "/ads/track?spot=" + spot + "&event=impression";
        switch (kind) {
            case "html":
                exchange.getResponseHeaders().set("X-VSERV-MARKUP", "html");
                exchange.getResponseHeaders().set("X-VSERV-ZONE-TYPE", ux == 1 ? "Interstitial" : "Banner");
                exchange.getResponseHeaders().set("X-VSERV-IMPRESSION", impression);
                exchange.getResponseHeaders().set("X-VSERV-IMAGE-WIDTH", "320");
                exchange.getResponseHeaders().set("X-VSERV-IMAGE-HEIGHT", ux == 1 ? "480" : "50");
                LocalServer.reply(exchange, 200, "text/html", fill("banner.html", spot));
                break;
            case "vast":
            case "companion":
                exchange.getResponseHeaders().set("X-VSERV-MARKUP", "vast");
                LocalServer.reply(exchange, 200, "text/xml", fill("vast.xml", spot)
                        .replace("${companion}", "companion".equals(kind) ? fill("companion.xml", spot) : ""));
                break;
            case "wrapper":
                exchange.getResponseHeaders().set("X-VSERV-MARKUP", "vast");
                LocalServer.reply(exchange, 200, "text/xml", fill("wrapper.xml", spot));
                break;
            case "native":
                exchange.getResponseHeaders().set("X-VSERV-MARKUP", "native");
                LocalServer.reply(exchange, 200, "application/json", fill("native.json", spot));
                break;
            case "mediation":
                exchange.getResponseHeaders().set("X-VSERV-MEDIATION", "1");
                String adapter = adapters.containsKey(spot) ? adapters.get(spot) : ux == UX_NATIVE ? "InmobiNative" : "InmobiInterstitial";
                try {
                    LocalServer.reply(exchange, 200, "application/json", new JSONObject().put("adapter", adapter)
                            .put("params", new JSONObject(fill("mediation.json", spot)).getJSONObject(adapter)).toString());
                } catch (JSONException e) {
                    LocalServer.reply(exchange, 500, "text/plain", "no mediation parameters for " + adapter);
                }
                break;
            case "none":
                LocalServer.reply(exchange, 200, "text/html", "");
                break;
            default:
                LocalServer.reply(exchange, 500, "text/plain", "ad server error for spot " + spot);
                break;
        }
    }

    private String fill(String template, String spot) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA, template).toPath()), StandardCharsets.UTF_8);
        return text.replace("${base}", baseUrl).replace("${spot}", spot);
    }
}
