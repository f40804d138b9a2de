package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend servers: the PHP API under ApiRequest.baseUrl (V2_*.php), the
 * channel and comment service, the upload-edit service, the media report service, the shop's order
 * web service, the IP and GeoIP look-ups and the two OTP SMS gateways. Its catalogue, channels,
 * offers, packs, rewards and look-up table come from data/catalogue.json; users, registrations,
 * settings, preferences, user actions, comments, channel subscriptions, uploads, reports, orders
 * and sent OTP messages are kept from the requests it receives, and every answer is computed from
 * both, in the JSON the app's parsers read. Images are plain PNGs of one colour each.
 */
public final class AppBackend {

    /** The data file, relative to the project's root unless the property names another. */
    static final String DATA = System.getProperty("appbackend.data", "stubs/localserver/data/catalogue.json");

    private final JSONObject data;
    private final String base;
    /** The catalogue items by id; a run may change an entry (its flags are read at each answer). */
    public final Map<Integer, JSONObject> items = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, String> categoryNames = new LinkedHashMap<Integer, String>();

    private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
    private long nextUserId = 1001;
    /** Latest state of each user action, by "user:content:type". */
    private final Map<String, JSONObject> actions = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private int nextCommentId = 1;
    /** A user's like or dislike of a comment, by "user:comment". */
    private final Map<String, Integer> commentActions = new HashMap<String, Integer>();
    private final Map<Integer, JSONObject> channels = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> videos = new LinkedHashMap<Integer, JSONObject>();
    private final Set<String> subscriptions = new LinkedHashSet<String>();
    private final Map<Integer, byte[]> channelImages = new HashMap<Integer, byte[]>();
    private int nextChannelId = 100;
    private int nextVideoId = 8000;
    private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    public final List<JSONObject> orders = new ArrayList<JSONObject>();
    private int nextWebOrderId = 1;
    /** Numbers the carrier bills; none unless a run adds them (any other number's charge fails). */
    public final Set<String> billable = new LinkedHashSet<String>();
    public final List<String> smsSent = new ArrayList<String>();
    /** The home call's ChannelPosList (1-based section positions showing top channels); a run may set it. */
    public String channelPosList = "";
    /** The home sections' InstructionText (the hint shown over a row); a run may set it. */
    public String instructionText = "";
    /** The update check's latestVersion: the catalogue's, or a newer one a run sets. */
    public int latestVersion;

    private AppBackend(JSONObject data, String base) throws JSONException {
        this.data = data;
        this.base = base;
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            categoryNames.put(cats.getJSONObject(i).getInt("id"), cats.getJSONObject(i).getString("name"));
        }
        JSONArray list = data.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            items.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        JSONArray chans = data.getJSONArray("channels");
        for (int i = 0; i < chans.length(); i++) {
            JSONObject c = new JSONObject(chans.getJSONObject(i).toString());
            JSONArray vids = (JSONArray) c.remove("videos");
            channels.put(c.getInt("channelId"), c);
            for (int j = 0; vids != null && j < vids.length(); j++) {
                JSONObject v = vids.getJSONObject(j);
                v.put("channelId", c.getInt("channelId"));
                videos.put(v.getInt("videoId"), v);
            }
        }
        JSONArray trends = data.getJSONArray("searchTrends");
        for (int i = 0; i < trends.length(); i++) {
            searches.put(trends.getString(i), 1);
        }
    }

    /** What the server keeps of a user (what it was created and registered with), or null. */
    public synchronized JSONObject user(long id) {
        return users.get(id);
    }

    /** Registers the backend's routes on the server and returns it, so a run can read what it kept. */
    public static AppBackend install(LocalServer server) throws IOException {
        final AppBackend backend;
        try {
            backend = new AppBackend(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)),
                    server.baseUrl());
        } catch (JSONException e) {
            throw new IOException("bad data file " + DATA, e);
        }
        server.route("/api/", backend::api);
        HttpHandler json = backend::service;
        server.route("/service/", json);
        server.route("/uploads/", json);
        server.route("/media/", json);
        server.route("/cms/api/webservice/", json);
        server.route("/ipapi/json/", json);
        server.route("/geoip/v2.1/country/", json);
        server.route("/bin/send", backend::smsPrimary);
        server.route("/GatewayAPI/rest", backend::smsGateway);
        HttpHandler web = backend::webFlow;
        server.route("/FunCms/", web);
        server.route("/PortalCms/", web);
        server.route("/cms/", web);
        server.route("/portal/cms/", web);
        server.route("/mediacms/", web);
        server.route("/legal/", web);
        server.route("/gview", web);
        server.route("/page/", web);
        server.route("/img/", backend::image);
        return backend;
    }

    /**
     * The setting that points the app at a server: sets the app's public static base-URL fields
     * (ApiRequest's, the carrier web flow's among them, and MultipartRequest's) to paths on it, and
 * turns ApiRequest's fallback to its fixed address off. Done by name, so this class builds
     * without the app.
     */
    public static void pointApp(String serverUrl) {
        try {
            Class<?> api = Class.forName("com.solnoto.chillx.api.ApiRequest");
            api.getField("baseUrl").set(null, serverUrl + "/api/V");
            api.getField("serviceUrl").set(null, serverUrl + "/service/V");
            api.getField("uploadUrl").set(null, serverUrl + "/uploads/V");
            api.getField("shopUrl").set(null, serverUrl + "/cms/api/webservice/");
            api.getField("ipInfoUrl").set(null, serverUrl + "/ipapi/json/");
            api.getField("geoIpUrl").set(null, serverUrl + "/geoip/v2.1/country/");
            api.getField("smsUrl").set(null, serverUrl + "/bin/send?");
            api.getField("smsGatewayUrl").set(null, serverUrl + "/GatewayAPI/rest");
            // A 404 would otherwise switch baseUrl to the fixed address the code names.
            java.lang.reflect.Field fallback = api.getDeclaredField("fallbackEnabled");
            fallback.setAccessible(true);
            fallback.set(null, false);
            api.getField("orderUrl").set(null, serverUrl + "/");
            api.getField("unsubscribeUrl").set(null, serverUrl + "/cms/");
            api.getField("portalUrl").set(null, serverUrl + "/portal/cms/");
            api.getField("mediaCmsUrl").set(null, serverUrl + "/mediacms/");
            api.getField("legalUrl").set(null, serverUrl + "/legal/");
            api.getField("docViewerUrl").set(null, serverUrl + "/gview?embedded=true&url=");
            Class.forName("com.solnoto.chillx.api.MultipartRequest").getField("baseUrl").set(null, serverUrl + "/media/V");
            Class.forName("com.amazonaws.services.s3.AmazonS3Client").getField("endpoint").set(null, serverUrl + "/s3");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the app's api classes are not on the class path", e);
        }
    }

    /** Starts the backend alone on 127.0.0.1 and serves until stopped. */
    public static void main(String[] args) throws Exception {
        LocalServer server = LocalServer.start();
        install(server);
        System.out.println("App backend stand-in at " + server.baseUrl()
                + " (API " + server.baseUrl() + "/api/V2/V2_03_Get_HomeCall.php, service " + server.baseUrl() + "/service/V2/...)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- PHP API (form parameters)

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> p = LocalServer.params(exchange);
        long user = longOf(p.get("UserID"));
        Object answer;
        try {
            answer = apiAnswer(name, p, user);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (answer == null) {
            LocalServer.reply(exchange, 404, "text/plain", "no such endpoint: " + name);
        } else {
            LocalServer.reply(exchange, 200, "application/json", answer.toString());
        }
    }

    private synchronized Object apiAnswer(String name, Map<String, String> p, long user) throws JSONException {
        JSONObject out = new JSONObject();
        switch (name) {
            case "V2_00_Get_ApkVersionCheck": {
                JSONObject v = data.getJSONObject("version");
                out.put("latestVersion", String.valueOf(Math.max(latestVersion, v.getInt("latestVersion"))));
                out.put("appURI", base + v.getString("appUri"));
                out.put("ApiVersion", v.getInt("apiVersion"));
                out.put("File_Size", v.getString("fileSize"));
                out.put("IsMandatory", intOf(p.get("VersionCode")) < v.getInt("mandatoryBelow") ? 1 : 0);
                return out;
            }
            case "V2_00_Set_GCM": {
                String gcm = p.get("gcmID");
                boolean ok = users.containsKey(user) && gcm != null && !gcm.isEmpty() && !gcm.equals("null");
                if (ok) {
                    users.get(user).put("gcmID", gcm);
                }
                return out.put("result", ok ? 1 : 0);
            }
            case "V2_01_Get_UserIDCreation": {
                String imei = p.get("IMEI1");
                for (Map.Entry<Long, JSONObject> e : users.entrySet()) {
                    if (imei != null && !imei.isEmpty() && imei.equals(e.getValue().optString("IMEI1"))) {
                        return out.put("USER_ID", e.getKey());
                    }
                }
                long id = nextUserId++;
                users.put(id, new JSONObject(p));
                return out.put("USER_ID", id);
            }
            case "V2_02_Set_UserRegistration": {
                JSONObject u = users.get(user);
                if (u == null) {
                    return out.put("REGID", "0");
                }
                String type = p.get("RegType");
                u.put("RegType", type).put("Phone", p.get("Phone")).put("gcmID", p.get("gcmID"));
                String regId = String.valueOf(type).toLowerCase(Locale.ROOT) + "-" + user;
                u.put("REGID", regId);
                return out.put("REGID", regId);
            }
            case "V2_03_Get_HomeCall":
                return home(p, user);
            case "V2_03_Get_AllCategories":
                return categories(p, user);
            case "V2_04_Get_TrendingTags":
                return trendingTags(p);
            case "V2_05_Get_BannerCall": {
                JSONArray list = new JSONArray();
                for (JSONObject item : items.values()) {
                    if (item.optBoolean("banner")) {
                        list.put(banner(item));
                    }
                }
                return out.put("BannerList", list);
            }
            case "V2_07_Get_TagResults": {
                String tag = lower(p.get("KeyWord"));
                int parent = intOf(p.get("ParentID"));
                int exclude = intOf(p.get("ContentID"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject item : items.values()) {
                    if ((parent == 0 || item.getInt("category") == parent) && item.getInt("id") != exclude
                            // a home section's key name (its category's name) lists that category
                            && (tags(item).contains(tag) || lower(item.getString("title")).contains(tag)
                            || lower(categoryNames.get(item.getInt("category"))).equals(tag))) {
                        found.add(item);
                    }
                }
                return page(found, p.get("KeyWord"), intOf(p.get("StartIndex")), intOf(p.get("EndIndex")), user);
            }
            case "V2_08_Get_SearchTrends": {
                List<Map.Entry<String, Integer>> top = new ArrayList<Map.Entry<String, Integer>>(searches.entrySet());
                Collections.sort(top, new Comparator<Map.Entry<String, Integer>>() {
                    @Override
                    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                        return b.getValue() - a.getValue();
                    }
                });
                JSONArray list = new JSONArray();
                for (int i = 0; i < top.size() && i < 10; i++) {
                    // RecType is the content category the word is found in (the first screen's tabs filter on it).
                    int category = 0;
                    for (JSONObject item : items.values()) {
                        if (category == 0 && lower(item.getString("title") + " " + item.getJSONArray("tags").join(" ")).contains(top.get(i).getKey())) {
                            category = item.getInt("category");
                        }
                    }
                    list.put(new JSONObject().put("RecType", String.valueOf(category)).put("item", top.get(i).getKey())
                            .put("Countofwords", top.get(i).getValue()));
                }
                return out.put("SearchTrending", list);
            }
            case "V2_09_Get_SmartSearch": {
                String letters = lower(p.get("SearchLetters"));
                JSONArray list = new JSONArray();
                for (JSONObject item : items.values()) {
                    if (!letters.isEmpty() && lower(item.getString("title")).startsWith(letters)) {
                        list.put(new JSONObject().put("item", item.getString("title")));
                    }
                }
                return out.put("SmartSearch", list);
            }
            case "V2_10_Get_SearchResults": {
                String word = lower(p.get("KeyWord")).trim();
                if (!word.isEmpty()) {
                    searches.put(word, searches.containsKey(word) ? searches.get(word) + 1 : 1);
                }
                Map<Integer, JSONArray> byCategory = new LinkedHashMap<Integer, JSONArray>();
                int count = 0;
                for (JSONObject item : items.values()) {
                    String text = lower(item.getString("title") + " " + item.getString("subtitle") + " "
                            + item.getString("genreName") + " " + item.getJSONArray("tags").join(" "));
                    if (!word.isEmpty() && text.contains(word)) {
                        if (!byCategory.containsKey(item.getInt("category"))) {
                            byCategory.put(item.getInt("category"), new JSONArray());
                        }
                        byCategory.get(item.getInt("category")).put(record(item, user));
                        count++;
                    }
                }
                JSONArray result = new JSONArray();
                for (Map.Entry<Integer, JSONArray> e : byCategory.entrySet()) {
                    result.put(new JSONObject().put("Filter", categoryNames.get(e.getKey())).put("ShowTags", 0)
                            .put("Records", e.getValue()));
                }
                return out.put("SearchResult", result).put("SubHeading", count + " results for \"" + word + "\"");
            }
            case "V2_11_Get_Offers": {
                JSONArray list = new JSONArray();
                JSONArray offers = data.getJSONArray("offers");
                Date now = new Date();
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject o = offers.getJSONObject(i);
                    if (!parse(o.getString("start")).after(now) && !parse(o.getString("end")).before(now)) {
                        list.put(new JSONObject().put("OfferID", String.valueOf(o.getInt("id")))
                                .put("OfferLang", p.containsKey("Lang") ? p.get("Lang") : "en")
                                .put("OfferName", o.getString("name")).put("OfferType", o.getString("type"))
                                .put("OfferDesc", o.getString("desc")).put("Discount", String.valueOf(o.getInt("discount")))
                                .put("OfferImage", base + o.getString("image"))
                                .put("OfferStart", new JSONObject().put("date", o.getString("start")))
                                .put("OffersEnd", new JSONObject().put("date", o.getString("end"))));
                    }
                }
                return out.put("Offers", list);
            }
            case "V2_11_Get_OffersContents": {
                JSONArray offers = data.getJSONArray("offers");
                List<JSONObject> found = new ArrayList<JSONObject>();
                String offerName = "";
                for (int i = 0; i < offers.length(); i++) {
                    if (offers.getJSONObject(i).getInt("id") == intOf(p.get("OfferID"))) {
                        offerName = offers.getJSONObject(i).getString("name");
                        JSONArray ids = offers.getJSONObject(i).getJSONArray("items");
                        for (int j = 0; j < ids.length(); j++) {
                            found.add(items.get(ids.getInt(j)));
                        }
                    }
                }
                return page(found, offerName, intOf(p.get("StartIndex")), intOf(p.get("EndIndex")), user);
            }
            case "V2_12_Get_Rewards": {
                JSONObject r = data.getJSONObject("rewards");
                JSONArray list = new JSONArray();
                int points = 0;
                JSONArray rewards = r.getJSONArray("list");
                for (int i = 0; i < rewards.length(); i++) {
                    JSONObject rw = rewards.getJSONObject(i);
                    int count = userActions(user, rw.getString("action")).size();
                    points += count * rw.getInt("points");
                    list.put(new JSONObject().put("RewardsID", String.valueOf(rw.getInt("id")))
                            .put("RewardsPoints", String.valueOf(rw.getInt("points"))).put("RewardsLang", "en")
                            .put("RewardsTitle", rw.getString("title")).put("RewardsSubTitle", rw.getString("subtitle"))
                            .put("RewardsImageUrl", base + rw.getString("image"))
                            .put("RewardStart", new JSONObject().put("date", rw.getString("start")))
                            .put("RewardEnds", new JSONObject().put("date", rw.getString("end")))
                            .put("Lastupdated", format(new Date())).put("CountAction", count));
                }
                return out.put("UserRewardPoints", points).put("RewardConvPts", r.getDouble("conversion"))
                        .put("RedeemedPoints", 0).put("Rewards", list);
            }
            case "V2_14_Set_AppSettings": {
                JSONObject u = users.get(user);
                if (u != null) {
                    u.put("settings", new JSONObject(p));
                }
                return out.put("result", u != null ? 1 : 0);
            }
            case "V2_15_Get_UserProfile": {
                JSONObject u = users.get(user);
                if (u == null) {
                    return out;
                }
                return out.put("UserProfile", new JSONArray().put(new JSONObject()
                        .put("USER_NAME", u.optString("username")).put("PhotoURL", "")
                        .put("SEX", u.optString("sex", u.optString("Sex"))).put("AGEGROUPNAME", u.optString("agegroup", u.optString("AgeGroup")))
                        .put("PHONE_NO", u.optString("phone", u.optString("Phone", "0"))).put("EMAIL_ID", u.optString("Email"))));
            }
            case "V2_15_Set_UserProfile": {
                JSONObject u = users.get(user);
                if (u == null) {
                    return out.put("result", "0");
                }
                for (String key : new String[]{"phone", "operator", "username", "sex", "agegroup", "BirthDate"}) {
                    if (p.containsKey(key)) {
                        u.put(key, p.get(key));
                    }
                }
                return out.put("result", "1");
            }
            case "V2_16_Get_UserHistoryDetails":
                return history(p, user);
            case "V2_17_Set_UserPreferences": {
                JSONObject u = users.get(user);
                if (u != null) {
                    u.put("preferences", new JSONObject().put("Profiles", p.get("Profiles")).put("Categories", p.get("Categories"))
                            .put("Durations", p.get("Durations")).put("Interests", p.get("Interests")));
                }
                return out.put("result", u != null ? 1 : 0);
            }
            case "V2_17_Get_UserPreferences": {
                JSONObject prefs = users.containsKey(user) ? users.get(user).optJSONObject("preferences") : null;
                if (prefs == null) {
                    return out.put("UserPreferences", new JSONArray());
                }
                return out.put("UserPreferences", new JSONArray().put(new JSONObject().put("Profiles", prefs.optString("Profiles"))
                        .put("Categories", prefs.optString("Categories")).put("Durations", prefs.optString("Durations"))));
            }
            case "V2_18_Get_Interests": {
                JSONObject prefs = users.containsKey(user) ? users.get(user).optJSONObject("preferences") : null;
                List<String> chosen = split(prefs != null ? prefs.optString("Interests") : "");
                JSONArray list = new JSONArray();
                JSONArray genres = data.getJSONArray("interests");
                for (int i = 0; i < genres.length(); i++) {
                    JSONObject g = genres.getJSONObject(i);
                    list.put(new JSONObject().put("GenreID", g.getInt("id")).put("Interest_Display_Name", g.getString("name"))
                            .put("ImageUrl", base + g.getString("image")).put("Selected", chosen.contains(String.valueOf(g.getInt("id"))) ? 1 : 0));
                }
                return out.put("UserProfile", list);
            }
            case "V2_19_Set_UserActions": {
                JSONArray sent;
                try {
                    sent = new JSONObject(p.get("UserActions")).getJSONArray("Actions");
                } catch (JSONException | NullPointerException e) {
                    return out.put("Result", 0);
                }
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject a = sent.getJSONObject(i);
                    long who = a.has("UserID") ? a.getLong("UserID") : user;
                    a.put("UserID", who);
                    actions.put(who + ":" + a.getInt("PContentID") + ":" + a.getString("ActionType"), a);
                }
                return out.put("Result", 1);
            }
            case "V2_22_FirstEntry": {
                String imei = p.get("IMEI1");
                int result = 2;
                for (JSONObject u : users.values()) {
                    if (imei != null && imei.equals(u.optString("IMEI1")) && u.has("preferences")) {
                        result = 1;
                    }
                }
                return out.put("Result", result);
            }
            case "V2_23_TranslateUserActions": {
                JSONArray ids;
                try {
                    ids = new JSONArray(p.get("UserActions"));
                } catch (JSONException | NullPointerException e) {
                    ids = new JSONArray();
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject item = items.get(ids.optInt(i));
                    if (item != null) {
                        list.put(new JSONObject().put("CONTENT_ID", item.getInt("id")).put("DISPLAY_NAME", item.getString("title")));
                    }
                }
                return out.put("Contents", list);
            }
            case "V2_24_Get_SimilarContentDetails": {
                JSONObject item = itemOf(intOf(p.get("PContentID")), intOf(p.get("UGC_Content")));
                JSONArray list = new JSONArray();
                for (JSONObject other : items.values()) {
                    if (item != null && other != item && other.getInt("category") == item.getInt("category")) {
                        list.put(similar(other, user));
                    }
                }
                return out.put("SimilarContent", list);
            }
            case "V2_24_Get_SimilarContentDetails_Series": {
                JSONObject pack = items.get(intOf(p.get("PContentID")));
                JSONArray groups = new JSONArray();
                if (pack != null && pack.has("episodes")) {
                    JSONArray episodes = new JSONArray();
                    JSONArray ids = pack.getJSONArray("episodes");
                    for (int i = 0; i < ids.length(); i++) {
                        episodes.put(seriesRecord(items.get(ids.getInt(i)), ids.length() > 3 ? 1 : 0));
                    }
                    groups.put(new JSONObject().put("Display_Flag", "Episodes").put("records", episodes));
                    JSONArray more = new JSONArray();
                    for (JSONObject other : items.values()) {
                        if (other != pack && other.optInt("pack") != 0) {
                            more.put(seriesRecord(other, 0));
                        }
                    }
                    for (int i = 0; i < more.length(); i++) {
                        more.getJSONObject(i).put("ShowMoreFlag", more.length() > 3 ? 1 : 0);
                    }
                    groups.put(new JSONObject().put("Display_Flag", "More packs").put("records", more));
                }
                return out.put("SeriesSimilarContent", groups);
            }
            case "V2_25_Get_MainAndTagsContentDetails":
                return details(itemOf(intOf(p.get("PContentID")), intOf(p.get("UGC_Content"))), user);
            case "V2_26_Get_SubscriptionDetails":
                return subscription(user);
            case "V2_27_Get_HomeCall_Series":
                return seriesHome(items.get(intOf(p.get("PContentID"))), user);
            case "V2_28_Get_Series_TagResults": {
                JSONArray list = new JSONArray();
                for (JSONObject item : items.values()) {
                    if (item.optInt("pack") == intOf(p.get("IsSeries"))) {
                        list.put(similar(item, user));
                    }
                }
                return out.put("SimilarContent", list);
            }
            case "V2_29_Get_Popup_dtls": {
                JSONObject pop = data.getJSONObject("popup");
                if (pop.getInt("id") != intOf(p.get("Popup_id"))) {
                    return out;
                }
                return out.put("Popup_Id", pop.getInt("id")).put("Popup_Type", pop.getInt("type")).put("Color_Cd", pop.getString("color"))
                        .put("Popup_ImgLnk", base + pop.getString("image")).put("Title", pop.getString("title"))
                        .put("Sub_Title", pop.getString("subTitle")).put("Exit_Popup", pop.getInt("exit")).put("CTA_Button", pop.getInt("cta"))
                        .put("No_Of_CTA", pop.getInt("ctaCount")).put("CTA_1_Text", pop.getString("cta1Text")).put("CTA_2_Text", pop.getString("cta2Text"))
                        .put("CTA_1_RedirectURL", pop.getString("cta1Url")).put("CTA_2_RedirectURL", pop.getString("cta2Url"))
                        .put("CTA_1_IsSaranayu", pop.optInt("cta1Kind")).put("CTA_2_IsSaranayu", pop.optInt("cta2Kind"))
                        .put("CTA_1_Remark", pop.getString("cta1Remark")).put("CTA_2_Remark", pop.getString("cta2Remark"));
            }
            default:
                return null;
        }
    }

    private JSONObject home(Map<String, String> p, long user) throws JSONException {
        JSONObject h = data.getJSONObject("home");
        List<JSONObject> sections = new ArrayList<JSONObject>();
        for (Map.Entry<Integer, String> cat : categoryNames.entrySet()) {
            JSONArray records = new JSONArray();
            for (JSONObject item : items.values()) {
                if (item.getInt("category") == cat.getKey() && item.optInt("pack") == 0 && records.length() < 6) {
                    records.put(homeRecord(item, user));
                }
            }
            if (records.length() > 0) {
                sections.add(section(cat.getValue(), cat.getKey(), 0, records, count(cat.getKey()) > records.length()));
            }
        }
        JSONArray packs = new JSONArray();
        for (JSONObject item : items.values()) {
            if (item.optInt("pack") != 0) {
                packs.put(homeRecord(item, user));
            }
        }
        sections.add(section("Packs", packs.length() > 0 ? packs.getJSONObject(0).getInt("ParentID") : 1, 1, packs, false));
        int perPage = h.getInt("sectionsPerPage");
        int pageIndex = intOf(p.get("PageIndex"));
        JSONArray onPage = new JSONArray();
        for (int i = pageIndex * perPage; i < sections.size() && i < (pageIndex + 1) * perPage; i++) {
            onPage.put(sections.get(i));
        }
        JSONObject u = users.get(user);
        return new JSONObject().put("CurrentDatetime", new JSONObject().put("date", format(new Date())))
                .put("ShowTabs", 1).put("TabOrderList", h.getString("tabOrderList"))
                .put("DynamicUser", u != null && u.has("REGID") ? 1 : 0)
                .put("FreqUser", userActions(user, null).size() >= 5 ? 1 : 0)
                .put("Popup_Id", h.getInt("popupId")).put("Sections", onPage).put("ChannelPosList", channelPosList)
                .put("ExitAdCode", h.getInt("exitAdCode")).put("Exit_Ad_Spot", h.optString("exitAdSpot")).put("SplashScreenURL", base + h.getString("splash"))
                .put("DisplayNextPage", (pageIndex + 1) * perPage < sections.size() ? 1 : 0).put("PageIndex", pageIndex + 1);
    }

    private JSONObject section(String name, int parent, int isPack, JSONArray records, boolean more) throws JSONException {
        // a section's ads are its first item's
        JSONObject first = records.length() > 0 ? items.get(records.getJSONObject(0).getInt("PContentID")) : new JSONObject();
        return new JSONObject().put("SectionName", name).put("Heading", name).put("KeyName", name.toLowerCase(Locale.ROOT))
                .put("ParentID", parent).put("ShowMoreFlag", more ? 1 : 0).put("InstructionText", instructionText)
                .put("NativeAdFlag", first.optInt("nativeAd")).put("BannerAdFlag", first.optInt("bannerAd"))
                .put("Banner_Ad_Spot", first.optString("bannerAdSpot")).put("IsPack", isPack).put("records", records);
    }

    private JSONObject categories(Map<String, String> p, long user) throws JSONException {
        int parent = intOf(p.get("ParentID"));
        int genre = intOf(p.get("GenreID"));
        int exclude = intOf(p.get("ContentID"));
        boolean forYou = "ForYou".equals(p.get("RecType"));
        List<String> liked = new ArrayList<String>();
        JSONObject prefs = users.containsKey(user) ? users.get(user).optJSONObject("preferences") : null;
        if (prefs != null) {
            liked = split(prefs.optString("Categories"));
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<Integer, String> cat : categoryNames.entrySet()) {
            if (parent != 0 && cat.getKey() != parent) {
                continue;
            }
            if (forYou && parent == 0 && !liked.isEmpty() && !liked.contains(String.valueOf(cat.getKey()))) {
                continue;
            }
            // RecType -> genre -> items, in catalogue order
            Map<String, Map<Integer, List<JSONObject>>> recTypes = new LinkedHashMap<String, Map<Integer, List<JSONObject>>>();
            for (JSONObject item : items.values()) {
                if (item.getInt("category") != cat.getKey() || item.getInt("id") == exclude || (genre != 0 && item.getInt("genre") != genre)) {
                    continue;
                }
                String rec = forYou ? "ForYou" : genre != 0 ? "Featured" : item.getString("recType");
                if (!recTypes.containsKey(rec)) {
                    recTypes.put(rec, new LinkedHashMap<Integer, List<JSONObject>>());
                }
                Map<Integer, List<JSONObject>> genres = recTypes.get(rec);
                if (!genres.containsKey(item.getInt("genre"))) {
                    genres.put(item.getInt("genre"), new ArrayList<JSONObject>());
                }
                genres.get(item.getInt("genre")).add(item);
            }
            if (recTypes.isEmpty()) {
                continue;
            }
            JSONArray recs = new JSONArray();
            List<JSONObject> listed = new ArrayList<JSONObject>();
            for (Map.Entry<String, Map<Integer, List<JSONObject>>> rec : recTypes.entrySet()) {
                JSONArray records = new JSONArray();
                for (Map.Entry<Integer, List<JSONObject>> g : rec.getValue().entrySet()) {
                    List<JSONObject> list = g.getValue();
                    if (genre != 0) {
                        // A genre page: StartIndex..EndIndex, counted from 1 as the app's pages are (1..10, 11..20)
                        int start = Math.max(intOf(p.get("StartIndex")), 1) - 1;
                        int end = p.containsKey("EndIndex") ? intOf(p.get("EndIndex")) - 1 : start + 9;
                        list = list.subList(Math.min(start, list.size()), Math.min(end + 1, list.size()));
                    }
                    JSONArray sub = new JSONArray();
                    for (JSONObject item : list) {
                        sub.put(homeRecord(item, user));
                    }
                    listed.addAll(list);
                    // a row's banner ad is its first item's
                    JSONObject first = list.isEmpty() ? new JSONObject().put("genreName", "") : list.get(0);
                    records.put(new JSONObject().put("GenreID", g.getKey()).put("GenreName", first.getString("genreName"))
                            .put("BannerAdFlag", first.optInt("bannerAd")).put("Banner_Ad_Spot", first.optString("bannerAdSpot")).put("subrecords", sub));
                }
                recs.put(new JSONObject().put("RecType", rec.getKey()).put("records", records));
            }
            result.put(new JSONObject().put("ParentID", cat.getKey()).put("ParentName", cat.getValue())
                    .put("ShowTags", showTags(listed)).put("RecTypes", recs));
        }
        return new JSONObject().put("Categories", result);
    }

    private JSONObject trendingTags(Map<String, String> p) throws JSONException {
        int parent = intOf(p.get("ParentID"));
        int genre = intOf(p.get("GenreID"));
        String word = p.containsKey("KeyWord") ? lower(p.get("KeyWord")) : "";
        Map<String, JSONObject> tags = new LinkedHashMap<String, JSONObject>();
        for (JSONObject item : items.values()) {
            if ((parent != 0 && item.getInt("category") != parent) || (genre != 0 && item.getInt("genre") != genre)) {
                continue;
            }
            for (String tag : tags(item)) {
                if (!tag.contains(word)) {
                    continue;
                }
                if (!tags.containsKey(tag)) {
                    tags.put(tag, new JSONObject().put("RecType", item.getString("recType")).put("category_id", item.getInt("category"))
                            .put("item", tag).put("Countofwords", 0).put("ItemLang", tag));
                }
                tags.get(tag).put("Countofwords", tags.get(tag).getInt("Countofwords") + 1);
            }
        }
        return new JSONObject().put("TrendingTags", new JSONArray(tags.values()));
    }

    /** One collection of the given items, from start to end (counted from 1, both included). */
    private JSONObject page(List<JSONObject> found, String filter, int start, int end, long user) throws JSONException {
        int from = Math.max(start, 1) - 1;
        int to = end >= from + 1 ? end : from + 10;
        JSONArray records = new JSONArray();
        for (int i = from; i < found.size() && i < to; i++) {
            records.put(record(found.get(i), user));
        }
        JSONArray result = new JSONArray().put(new JSONObject().put("Filter", filter).put("ShowTags", showTags(found))
                .put("Records", records));
        return new JSONObject().put("SearchResult", result);
    }

    private JSONObject history(Map<String, String> p, long user) throws JSONException {
        int callType = intOf(p.get("CallType"));
        long since = longOf(p.get("LastActionDateTime"));
        JSONArray list = new JSONArray();
        for (JSONObject a : userActions(user, null)) {
            JSONObject item = items.get(a.getInt("PContentID"));
            if (item == null || (callType != 0 && item.getInt("category") != callType) || (callType == 0 && a.optLong("Datetime") <= since)) {
                continue;
            }
            list.put(new JSONObject().put("ActionType", a.getString("ActionType")).put("Remark", a.optString("Remark"))
                    .put("UGC_Content", 0).put("IsPack", item.optInt("pack")).put("PContent_ID", item.getInt("id"))
                    .put("FilterType", item.getInt("category"))
                    .put("ActionDate", new JSONObject().put("date", format(new Date(a.optLong("Datetime")))))
                    .put("OverallCount", actionCount(item.getInt("id"), a.getString("ActionType")))
                    .put("Display_name", item.getString("title")).put("Image_Preview", image("item", item.getInt("id")))
                    .put("PCSubtitle", item.getString("subtitle")).put("Ratings", String.valueOf(item.getInt("rating"))));
        }
        return new JSONObject().put("UserHistory", list).put("LastSyncDate", new JSONObject().put("date", format(new Date())));
    }

    private JSONObject details(JSONObject item, long user) throws JSONException {
        if (item == null) {
            return new JSONObject();
        }
        int id = item.getInt("id");
        int price = item.optInt("price");
        JSONObject d = new JSONObject().put("ParentID", item.getInt("category")).put("GenreID", item.getInt("genre"))
                .put("GenreName", item.getString("genreName")).put("PCTitle", item.getString("title"))
                .put("PCSubtitle1", item.getString("subtitle")).put("PCSubtitle2", item.getString("subtitle2"))
                .put("PCDetails", item.getString("details")).put("BuyFlag", price > 0 && !purchased(user, id) ? 1 : 0).put("PlayType", item.optInt("playType", 1))
                .put("VideoADFlag", item.optInt("videoAd")).put("StatialADFlag", item.optInt("staticAd"))
                .put("VideoAdSpot", item.optString("videoAdSpot")).put("StatialADSpot", item.optString("staticAdSpot"))
                .put("TPAFlag", item.optInt("playAd")).put("TPA_AdSpot", item.optString("playAdSpot")).put("Ad_StartFlag", item.optInt("adStart")).put("Subcriber", subscribed(user) ? 1 : 0)
                .put("PCRating", String.valueOf(item.getInt("rating"))).put("ContentImageTag", tagImage(item))
                .put("ContentImageTagName", item.getString("recType")).put("IsDownloadable", item.has("packageName") ? 0 : 1)
                .put("ShowDetailsSection", 1).put("ShowImagesSection", 1).put("BannerAd_Flag", item.optInt("bannerAd")).put("Banner_Ad_Spot", item.optString("bannerAdSpot"))
                .put("PCPrice", String.valueOf(price)).put("PCPurchased", String.valueOf(purchased(user, id)))
                .put("Poster_1URL", image("poster", id)).put("Poster_3URL", image("item", id)).put("PlayURL", playUrl(item))
                .put("PackageName", item.optString("packageName"));
        for (int i = 1; i <= 5; i++) {
            d.put("PreImage" + i, image("shot-" + i, id));
        }
        d.put("ShowSubscription", price > 0 ? 1 : 0).put("SubScription_Cost", price).put("SubScription_Heading", "Subscribe")
                .put("SubScription_Text", "Watch everything with a pack");
        rates(d, price);
        d.put("PurchaseText", price > 0 ? "Buy for " + price : "Free").put("APKSize", String.valueOf(item.optInt("apkSize")))
                .put("NoOfLikes", likes(item)).put("NoOfSaves", saves(item)).put("IsSaranyu", item.optInt("playKind")).put("Isfortumo", item.optInt("fortumo"))
                .put("IsHD", item.optInt("hd")).put("ShowRatingsFlag", 1);
        JSONArray urls = new JSONArray();
        if (!item.has("packageName")) {
            d.put("INKA_CID", streamUrl(item));
            String[] sizes = item.optInt("hd") == 1 ? new String[]{"120 MB", "240 MB", "480 MB", "900 MB"} : new String[]{"60 MB", "120 MB"};
            for (int i = 0; i < sizes.length; i++) {
                urls.put(new JSONObject().put("Size", sizes[i]).put("URL", base + "/play/" + id + "-" + i + ".mp4"));
            }
        }
        d.put("TouchfoneDownloadUrls", urls).put("ContentTags", contentTags(item));
        return d;
    }

    private JSONObject seriesHome(JSONObject item, long user) throws JSONException {
        if (item == null) {
            return new JSONObject();
        }
        int id = item.getInt("id");
        int price = item.optInt("price");
        JSONObject d = new JSONObject().put("ParentID", item.getInt("category")).put("ContentId_Main", id)
                .put("PCTitle", item.getString("title")).put("PCSubtitle", item.getString("subtitle"))
                .put("PCSubtitle2", item.getString("subtitle2")).put("Rating", item.getInt("rating"))
                .put("PCDetails", item.getString("details")).put("Poster_1URL", image("poster", id)).put("Poster_3URL", image("item", id))
                .put("BuyFlag", price > 0 && !purchased(user, id) ? 1 : 0).put("IsHD", item.optInt("hd")).put("PurchaseText", price > 0 ? "Buy for " + price : "Free")
                .put("PlayType", 1).put("Isfortumo", item.optInt("fortumo")).put("Subcriber", subscribed(user) ? 1 : 0)
                .put("PCPurchased", purchased(user, id) ? 1 : 0).put("NoOfLikes", likes(item)).put("NoOfSaves", saves(item))
                .put("IsSaranyu", item.optInt("playKind")).put("PlayDirect", item.optInt("playDirect")).put("ContentImageTag", tagImage(item))
                .put("ContentImageTagName", item.getString("recType")).put("PCPrice", String.valueOf(price))
                .put("PlayURL", playUrl(item)).put("ShowDetailsSection", 1);
        rates(d, price);
        return d.put("ContentTags", contentTags(item));
    }

    private void rates(JSONObject d, int price) throws JSONException {
        d.put("SDRate1", price).put("SDPeriod1", "1").put("SDText1", "SD for a day")
                .put("SDRate2", price * 5).put("SDPeriod2", "7").put("SDText2", "SD for a week")
                .put("HDRate1", price * 2).put("HDPeriod1", "1").put("HDText1", "HD for a day")
                .put("HDRate2", price * 8).put("HDPeriod2", "7").put("HDText2", "HD for a week");
    }

    private JSONArray contentTags(JSONObject item) throws JSONException {
        JSONArray list = new JSONArray();
        for (String tag : tags(item)) {
            list.put(new JSONObject().put("GenreID", item.getInt("genre")).put("TagName", tag).put("TagURL", tag));
        }
        return list;
    }

    private JSONObject subscription(long user) throws JSONException {
        JSONObject order = null;
        for (JSONObject o : orders) {
            if (o.optLong("userid") == user && o.has("prod_id") && o.optInt("subscriptionDays") > 0) {
                order = o;
            }
        }
        Date start = order != null ? new Date(order.optLong("txnDate")) : new Date();
        int days = order != null ? order.optInt("subscriptionDays") : 0;
        Date end = new Date(start.getTime() + days * 86400000L);
        long left = Math.max(0, (end.getTime() - System.currentTimeMillis() + 86399999L) / 86400000L);
        JSONArray packs = new JSONArray();
        JSONArray list = data.getJSONArray("subscriptionPacks");
        String prodId = "";
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (s.getInt("days") == days) {
                prodId = s.getString("productId");
            }
            packs.put(new JSONObject().put("Subscription_Days", s.getInt("days")).put("Text", s.getString("text"))
                    .put("Cost", s.getInt("cost")).put("Show_New", s.getInt("isNew")).put("Image_URL", base + s.getString("image"))
                    .put("Product_Id", s.getString("productId")).put("Category_Id", s.getInt("category")));
        }
        return new JSONObject().put("UserID", String.valueOf(user)).put("IsSubscriber", left > 0 ? 1 : 0)
                .put("Start_Date", new JSONObject().put("date", format(start))).put("End_Date", new JSONObject().put("date", format(end)))
                .put("NoOfDays_Sub", days).put("Order_Id", order != null ? order.optString("transid") : "").put("Prod_Id", prodId)
                .put("NoOfDays_Left", left).put("Heading", left > 0 ? "You are subscribed" : "Choose a pack")
                .put("SubHeading", left > 0 ? left + " days left" : "Watch everything").put("Unsubscribe_Txt", "Unsubscribe")
                .put("subscriptionItems", packs);
    }

    // ------------------------------------------------------- JSON services (channels, comments, ...)

    private void service(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject answer;
        int status = 200;
        try {
            if (type != null && type.startsWith("multipart/form-data")) {
                answer = saveChannel(multipart(LocalServer.body(exchange), type.substring(type.indexOf("boundary=") + 9)));
            } else if (path.startsWith("/ipapi/")) {
                answer = ipInfo(exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/geoip/")) {
                answer = geoIp(name, exchange.getRequestHeaders().getFirst("Authorization"));
            } else {
                byte[] body = LocalServer.body(exchange);
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JSONObject in = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                if (name.equals("SaveCompleteOrder")) {
                    Map<String, String> query = LocalServer.params(exchange);
                    answer = order(text.startsWith("{") ? in : null, longOf(query.get("UserID")));
                } else {
                    answer = serviceAnswer(name, in);
                }
            }
        } catch (JSONException e) {
            answer = new JSONObject();
            status = 400;
        }
        if (answer == null) {
            LocalServer.reply(exchange, 404, "text/plain", "no such call: " + name);
        } else {
            LocalServer.reply(exchange, status, "application/json", answer.toString());
        }
    }

    private synchronized JSONObject serviceAnswer(String name, JSONObject in) throws JSONException {
        long user = in.has("userId") ? longOf(in.get("userId").toString()) : 0;
        JSONObject out = new JSONObject();
        switch (name) {
            case "getChannels": {
                long owner = longOf(in.optString("ownerUserId"));
                // The app's own lists (my channels, upload target) ask for owner "0": the caller.
                owner = owner == 0 ? user : owner;
                JSONArray list = new JSONArray();
                for (JSONObject c : channels.values()) {
                    if (c.getLong("userId") == owner) {
                        list.put(channel(c, user));
                    }
                }
                return out.put("channels", list);
            }
            case "getSubscribedChannels": {
                JSONArray list = new JSONArray();
                for (JSONObject c : channels.values()) {
                    if (subscriptions.contains(user + ":" + c.getInt("channelId"))) {
                        list.put(channel(c, user));
                    }
                }
                return out.put("channels", list);
            }
            case "getCategories":
                return out.put("categories", data.getJSONArray("channelCategories"));
            case "getChannelDetails": {
                JSONObject c = channels.get(in.optInt("channelId"));
                return c == null ? out.put("success", false) : channel(c, user).put("success", true);
            }
            case "getChannelVideos": {
                JSONObject c = channels.get(in.optInt("channelId"));
                JSONArray list = new JSONArray();
                for (JSONObject v : videos.values()) {
                    if (c != null && v.getInt("channelId") == c.getInt("channelId") && (v.getInt("privacy") == 2 || c.getLong("userId") == user)) {
                        list.put(video(v));
                    }
                }
                return out.put("videos", list);
            }
            case "getTopChannels": {
                List<JSONObject> all = new ArrayList<JSONObject>(channels.values());
                Collections.sort(all, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return subscribers(b.optInt("channelId")) - subscribers(a.optInt("channelId"));
                    }
                });
                JSONArray top = new JSONArray();
                for (JSONObject c : all) {
                    top.put(channel(c, user));
                }
                return out.put("sections", new JSONArray().put(new JSONObject().put("sectionTitle", "Top channels").put("channels", top)));
            }
            case "getChannelTabs": {
                int start = in.optInt("startIndex");
                int end = in.optInt("endIndex", start + 9);
                JSONArray recTypes = new JSONArray();
                for (String rec : in.has("recType") ? new String[]{in.getString("recType")} : new String[]{"Featured", "New", "Top"}) {
                    List<JSONObject> all = new ArrayList<JSONObject>(channels.values());
                    if (rec.equals("New")) {
                        Collections.reverse(all);
                    } else if (rec.equals("Top")) {
                        Collections.sort(all, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                return subscribers(b.optInt("channelId")) - subscribers(a.optInt("channelId"));
                            }
                        });
                    }
                    JSONArray list = new JSONArray();
                    // The app counts startIndex from 1 (page 1 asks for 1..10).
                    for (int i = Math.max(start, 1) - 1; i < end && i < all.size(); i++) {
                        list.put(channel(all.get(i), user));
                    }
                    recTypes.put(new JSONObject().put("recType", rec).put("channels", list));
                }
                return out.put("recTypes", recTypes);
            }
            case "saveChannelAction": {
                JSONObject c = channels.get(in.optInt("channelId"));
                if (c == null) {
                    return out.put("success", false);
                }
                String key = user + ":" + c.getInt("channelId");
                if (in.optBoolean("subscribed")) {
                    subscriptions.add(key);
                } else {
                    subscriptions.remove(key);
                }
                return out.put("success", true).put("subscribed", subscriptions.contains(key)).put("subscribers", subscribers(c.getInt("channelId")));
            }
            case "deleteChannel": {
                JSONObject c = channels.get(in.optInt("channelId"));
                boolean ok = c != null && c.getLong("userId") == user;
                if (ok) {
                    channels.remove(c.getInt("channelId"));
                }
                return out.put("success", ok);
            }
            case "getVideoComments": {
                JSONArray list = new JSONArray();
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JSONObject c = comments.get(i);
                    if (c.getInt("videoId") == in.optInt("videoId") && c.getInt("parentCommentId") == in.optInt("parentCommentId")
                            && c.getInt("isUGC") == in.optInt("isUGCKey")) {
                        list.put(comment(c, user));
                    }
                }
                return out.put("comments", list);
            }
            case "saveComment": {
                String text = in.optString("commentText").trim();
                if (text.isEmpty() || user == 0) {
                    return out.put("success", false);
                }
                JSONObject c = new JSONObject().put("commentId", nextCommentId++).put("videoId", in.optInt("videoId"))
                        .put("parentCommentId", in.optInt("parentCommentId")).put("isUGC", in.optInt("isUGCKey"))
                        .put("userId", user).put("commentText", text).put("time", System.currentTimeMillis());
                comments.add(c);
                return out.put("success", true).put("commentId", c.getInt("commentId")).put("parentCommentId", c.getInt("parentCommentId"))
                        .put("userName", userName(user)).put("time", c.getLong("time"));
            }
            case "saveCommentAction": {
                JSONObject c = commentById(in.optInt("commentId"));
                if (c == null || user == 0) {
                    return out.put("success", false);
                }
                commentActions.put(user + ":" + c.getInt("commentId"), in.optInt("actionType"));
                return out.put("success", true);
            }
            case "deleteComment": {
                JSONObject c = commentById(in.optInt("commentId"));
                boolean ok = c != null && (user == 0 || c.getLong("userId") == user);
                if (ok) {
                    comments.remove(c);
                }
                return out.put("success", ok);
            }
            case "saveVideoDetails": {
                JSONObject c = channels.get(in.optInt("channelId"));
                if (c == null || c.getLong("userId") != user) {
                    return out.put("success", false);
                }
                int id = nextVideoId++;
                JSONObject v = new JSONObject().put("videoId", id).put("channelId", c.getInt("channelId"))
                        .put("title", in.optString("title")).put("description", in.optString("description"))
                        .put("categories", in.optString("categories")).put("language", in.optString("language"))
                        .put("privacy", intOf(in.optString("privacy"))).put("duration", intOf(in.optString("duration")))
                        .put("time", System.currentTimeMillis()).put("viewedCount", 0).put("url", in.optString("url"));
                videos.put(id, v);
                return out.put("success", true).put("videoId", id);
            }
            case "editVideo": {
                JSONObject v = videos.get(in.optInt("videoId"));
                JSONObject c = v != null ? channels.get(v.getInt("channelId")) : null;
                if (c == null || c.getLong("userId") != user) {
                    return out.put("success", false);
                }
                v.put("title", in.optString("title")).put("description", in.optString("description"))
                        .put("categories", in.optString("categories")).put("language", in.optString("language"))
                        .put("privacy", intOf(in.optString("privacy")));
                return out.put("success", true);
            }
            case "deleteVideo": {
                JSONObject v = videos.get(in.optInt("videoId"));
                JSONObject c = v != null ? channels.get(v.getInt("channelId")) : null;
                boolean ok = c != null && c.getLong("userId") == user;
                if (ok) {
                    videos.remove(v.getInt("videoId"));
                }
                return out.put("success", ok);
            }
            case "saveVideoAction": {
                boolean ok = user != 0 && in.optInt("videoId") != 0 && in.optInt("reasonId") >= 1 && in.optInt("reasonId") <= 5;
                if (ok) {
                    reports.add(in);
                }
                return out.put("success", ok);
            }
            default:
                return null;
        }
    }

    private JSONObject order(JSONObject payload, long user) throws JSONException {
        if (payload == null || !payload.has("cid")) {
            return new JSONObject().put("is_error", true).put("message", "no order");
        }
        synchronized (this) {
            if (!payload.has("userid")) {
                payload.put("userid", user);
            }
            orders.add(payload);
        }
        return new JSONObject().put("is_error", false).put("order_id", payload.optString("transid"));
    }

    private synchronized JSONObject saveChannel(Map<String, Object> parts) throws JSONException {
        long user = longOf((String) parts.get("userId"));
        String name = (String) parts.get("channelName");
        if (user == 0 || name == null || name.trim().isEmpty()) {
            return new JSONObject().put("success", false);
        }
        int id = intOf((String) parts.get("channelId"));
        JSONObject c = channels.get(id);
        if (c == null) {
            id = nextChannelId++;
            c = new JSONObject().put("channelId", id).put("userId", user).put("userName", userName(user)).put("time", System.currentTimeMillis());
            channels.put(id, c);
        } else if (c.getLong("userId") != user) {
            return new JSONObject().put("success", false);
        }
        JSONArray cats = new JSONArray();
        for (String cat : split((String) parts.get("categories"))) {
            cats.put(intOf(cat));
        }
        c.put("channelName", name).put("description", parts.get("description")).put("categories", cats)
                .put("location", parts.get("location")).put("channelPrivacy", intOf((String) parts.get("channelPrivacy")))
                .put("channelLanguage", parts.get("channelLanguage"));
        if (parts.get("channelImage") instanceof byte[] && ((byte[]) parts.get("channelImage")).length > 0) {
            channelImages.put(id, (byte[]) parts.get("channelImage"));
        }
        return channel(c, user).put("success", true);
    }

    private JSONObject ipInfo(String address) throws JSONException {
        JSONObject loc = data.getJSONObject("locations").optJSONObject(address);
        if (loc == null) {
            return new JSONObject().put("status", "fail").put("message", "reserved range").put("query", address);
        }
        return new JSONObject(loc.toString()).put("status", "success").put("query", address);
    }

    /** Answered 200 even on errors, with the error in the body: a 404 would send the app's API calls to its fixed fallback address. */
    private JSONObject geoIp(String address, String authorization) throws JSONException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return new JSONObject().put("code", "AUTHORIZATION_INVALID").put("error", "no credentials");
        }
        JSONObject loc = data.getJSONObject("locations").optJSONObject(address);
        if (loc == null) {
            return new JSONObject().put("code", "IP_ADDRESS_NOT_FOUND").put("error", address + " is not in the database");
        }
        return new JSONObject().put("country", new JSONObject().put("iso_code", loc.getString("countryCode"))
                .put("names", new JSONObject().put("en", loc.getString("country")))).put("traits", new JSONObject().put("ip_address", address));
    }

    // ------------------------------------------------------------------------- OTP gateways (text)

    private void smsPrimary(HttpExchange exchange) throws IOException {
        Map<String, String> p = LocalServer.params(exchange);
        String to = p.get("DESTADDR");
        if (to == null || !to.matches("\\+?[0-9]{10,13}") || p.get("MESSAGE") == null) {
            LocalServer.reply(exchange, 200, "text/plain", "ERROR: invalid destination");
            return;
        }
        synchronized (this) {
            smsSent.add(to + " " + p.get("MESSAGE"));
            LocalServer.reply(exchange, 200, "text/plain", "OK: " + smsSent.size());
        }
    }

    private void smsGateway(HttpExchange exchange) throws IOException {
        Map<String, String> p = LocalServer.params(exchange);
        String to = p.get("send_to");
        if (!"SendMessage".equals(p.get("method")) || to == null || !to.matches("\\+?[0-9]{10,13}") || p.get("msg") == null) {
            LocalServer.reply(exchange, 200, "text/plain", "error | 105 | invalid destination");
            return;
        }
        synchronized (this) {
            smsSent.add(to + " " + p.get("msg"));
            LocalServer.reply(exchange, 200, "text/plain", "success | " + to + " | " + smsSent.size());
        }
    }

    // ----------------------------------------------------------- carrier web flow (HTML pages)

    /**
     * The carrier's order and unsubscribe pages the app opens in a web view: SaveOrder.jsp asks for
     * consent (its "No" link carries "&consent=No&"), Charge.jsp keeps the order of a number the run
     * made {@link #billable} and sends the view on to success.jsp?orderid=...& (else nothing is kept:
     * failure.jsp?error=...&, the way the app's web clients read them); UnSubscribe asks the same way and, confirmed, drops the order. The payment help pages
     * are a short page or a one-colour picture.
     */
    private void webFlow(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        Map<String, String> p = LocalServer.params(exchange);
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (page.endsWith(".jpg")) {
            LocalServer.reply(exchange, 200, "image/png", png(0xFF000000 | (page.hashCode() & 0x7F7F7F) + 0x303030));
        } else if (page.endsWith(".html")) {
            String title = page.substring(0, page.length() - 5).replaceAll("([a-z])([A-Z])", "$1 $2");
            html(exchange, title, "<p>" + esc(title) + " of the carrier payment.</p>");
        } else if (path.startsWith("/legal/")) {
            String title = page.replaceAll("\\.[a-z]+$", "").replaceAll("([a-z])([A-Z])", "$1 $2");
            html(exchange, title, "<p>The " + esc(title) + " of the app.</p>");
        } else if (path.equals("/gview")) {
            html(exchange, "Document", "<a href=\"" + esc(p.get("url")) + "\">" + esc(p.get("url")) + "</a>");
        } else if (path.startsWith("/page/") && items.containsKey(intOf(page))) {
            // a web-page item's page (its Play opens it)
            html(exchange, items.get(intOf(page)).optString("title"), "<p>" + esc(items.get(intOf(page)).optString("details")) + "</p>");
        } else if ("No".equals(p.get("consent"))) {
            html(exchange, "Cancelled", "<p>Nothing was changed.</p>");
        } else if (page.equals("SaveOrder.jsp")) {
            String what = p.containsKey("prod_id") ? p.get("prod_id") : "item " + p.get("cid");
            html(exchange, "Confirm payment", "<p>Pay " + esc(p.get("price")) + " for " + esc(what) + " from "
                    + esc(p.get("MSISDN")) + "?</p><a href=\"Charge.jsp?" + esc(query) + "\">Yes</a> <a href=\"SaveOrder.jsp?"
                    + esc(query) + "&amp;consent=No&amp;\">No</a>");
        } else if (page.equals("Charge.jsp")) {
            long user = longOf(p.get("userid"));
            String error = null;
            JSONObject order = new JSONObject();
            try {
                synchronized (this) {
                    if (user == 0) {
                        error = "No user";
                    } else if (intOf(p.get("subscriptionDays")) > 0 && p.containsKey("prod_id") && subscribed(user)) {
                        error = "Sorry! this user has active subscription";
                    } else if (!billable.contains(p.get("MSISDN"))) {
                        error = "Payment failed";
                    } else {
                        for (Map.Entry<String, String> e : p.entrySet()) {
                            order.put(e.getKey(), e.getValue());
                        }
                        order.put("userid", user).put("cid", intOf(p.get("cid")))
                                .put("subscriptionDays", intOf(p.get("subscriptionDays")))
                                .put("txnDate", System.currentTimeMillis()).put("transid", "W" + nextWebOrderId++);
                        orders.add(order);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            redirect(exchange, error == null ? "success.jsp?orderid=" + order.optString("transid") + "&cid=" + intOf(p.get("cid")) + "&"
                    : "failure.jsp?error=" + error.replace(" ", "%20") + "&");
        } else if (page.equals("UnSubscribe") && !p.containsKey("confirm")) {
            html(exchange, "Unsubscribe", "<p>Stop the subscription of order " + esc(p.get("orderid")) + "?</p><a href=\"UnSubscribe?"
                    + esc(query) + "&amp;confirm=1\">Yes</a> <a href=\"UnSubscribe?" + esc(query) + "&amp;consent=No&amp;\">No</a>");
        } else if (page.equals("UnSubscribe")) {
            boolean found = false;
            synchronized (this) {
                for (int i = orders.size() - 1; i >= 0 && !found; i--) {
                    if (orders.get(i).optString("transid").equals(p.get("orderid"))) {
                        orders.remove(i);
                        found = true;
                    }
                }
            }
            redirect(exchange, found ? "success.jsp?orderid=" + p.get("orderid") + "&" : "failure.jsp?error=No%20such%20order&");
        } else if (page.equals("success.jsp")) {
            html(exchange, "Done", "<p>Order " + esc(p.get("orderid")) + " done.</p>");
        } else if (page.equals("failure.jsp")) {
            html(exchange, "Failed", "<p>" + esc(p.get("error")) + "</p>");
        } else {
            LocalServer.reply(exchange, 404, "text/plain", "no such page: " + path);
        }
    }

    private static void html(HttpExchange exchange, String title, String body) throws IOException {
        LocalServer.reply(exchange, 200, "text/html; charset=utf-8",
                "<html><head><title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        LocalServer.reply(exchange, 302, "text/html; charset=utf-8", "<a href=\"" + esc(location) + "\">" + esc(location) + "</a>");
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------------------------- images

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        if (name.startsWith("channel-") && name.endsWith(".png")) {
            byte[] stored = channelImages.get(intOf(name.substring(8, name.length() - 4)));
            if (stored != null) {
                LocalServer.reply(exchange, 200, "image/png", stored);
                return;
            }
        }
        LocalServer.reply(exchange, 200, "image/png", png(0xFF000000 | (name.hashCode() & 0x7F7F7F) + 0x303030));
    }

    /** A 64 x 64 PNG of one colour. */
    static byte[] png(int argb) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (argb >> 16);
                raw[i++] = (byte) (argb >> 8);
                raw[i++] = (byte) argb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---------------------------------------------------------------------------------- records

    /** The record shape the home and category parsers read. */
    private JSONObject homeRecord(JSONObject item, long user) throws JSONException {
        int id = item.getInt("id");
        JSONObject r = new JSONObject().put("PContentID", id).put("UGC_Content", 0).put("PCTitle", item.getString("title"))
                .put("PCSubtitle", item.getString("subtitle")).put("PCRating", item.getInt("rating"))
                .put("RecType", item.getString("recType")).put("PosterURL", image("poster", id)).put("Image_Preview", image("item", id))
                .put("ContentImageTag", tagImage(item)).put("ContentImageTagName", item.getString("recType")).put("IsSaranyu", item.optInt("playKind"))
                .put("NoOfLikes", likes(item)).put("NoOfComments", commentCount(id)).put("PCSubtitle2", item.getString("subtitle2"))
                .put("PlayDirect", item.optInt("playDirect")).put("DisplayID", String.valueOf(id)).put("PlayURL", playUrl(item)).put("NoOfSaves", saves(item))
                .put("PlayUrlOut", item.optInt("playUrlOut")).put("ShowRatingsFlag", 1).put("Native_Instream_AdCd", item.optInt("nativeAd"))
                .put("Native_Instream_Ad_Spot", item.optString("nativeAdSpot"))
                .put("ParentID", item.getInt("category"));
        if (item.has("packageName")) {
            r.put("PackageName", item.getString("packageName"));
        }
        return r;
    }

    /** The record shape the search parser reads. */
    private JSONObject record(JSONObject item, long user) throws JSONException {
        int id = item.getInt("id");
        return new JSONObject().put("UGC_Content", 0).put("FilterType", String.valueOf(item.getInt("category")))
                .put("Content_id", String.valueOf(id)).put("Display_Name", item.getString("title"))
                .put("PCSubtitle", item.getString("subtitle")).put("Rating", String.valueOf(item.getInt("rating")))
                .put("Image_Preview", image("item", id)).put("ImagePreview", image("poster", id))
                .put("NoOflikes", String.valueOf(likes(item))).put("NoOfComments", commentCount(id))
                .put("PCSubtitle2", item.getString("subtitle2")).put("ContentImageTag", tagImage(item))
                .put("ContentImageTagName", item.getString("recType")).put("DisplayID", String.valueOf(id))
                .put("ShowRatingsFlag", 1).put("PlayUrlOut", item.optInt("playUrlOut")).put("PlayURL", playUrl(item))
                .put("Native_Instream_AdCd", item.optInt("nativeAd")).put("Native_Instream_Ad_Spot", item.optString("nativeAdSpot"));
    }

    /** The similar-content record: the fields of both similar-content parsers. */
    private JSONObject similar(JSONObject item, long user) throws JSONException {
        int id = item.getInt("id");
        return new JSONObject().put("UGC_Content", 0).put("ContentID_S", String.valueOf(id)).put("Title_S", item.getString("title"))
                .put("PCSubtitle", item.getString("subtitle")).put("Rating_S", String.valueOf(item.getInt("rating")))
                .put("PosterURL_S", image("poster", id)).put("ShowRatingsFlag", 1).put("DisplayID", String.valueOf(id))
                .put("Native_Instream_AdCd", item.optInt("nativeAd")).put("Native_Instream_Ad_Spot", item.optString("nativeAdSpot")).put("PlayUrlOut", item.optInt("playUrlOut"))
                .put("Content_id", id).put("Filter", item.getInt("category")).put("Display_Name", item.getString("title"))
                .put("Rating", String.valueOf(item.getInt("rating"))).put("ContentImageTag", tagImage(item))
                .put("ContentImageTagName", item.getString("recType")).put("NoOfLikes", likes(item)).put("NoOfSaves", saves(item))
                .put("ImagePreview", image("poster", id)).put("Image_Preview", image("item", id));
    }

    private JSONObject seriesRecord(JSONObject item, int showMore) throws JSONException {
        int id = item.getInt("id");
        return new JSONObject().put("IsPack", item.optInt("pack")).put("ContentID_S", id).put("Title_S", item.getString("title"))
                .put("Rating_S", item.getInt("rating")).put("PosterURL_S", image("poster", id)).put("ShowRatingsFlag", 1)
                .put("PCSubtitle", item.getString("subtitle")).put("DisplayID", String.valueOf(id)).put("PlayDirect", item.optInt("playDirect"))
                .put("PlayURL", playUrl(item)).put("IsSaranyu", item.optInt("playKind")).put("ShowMoreFlag", showMore)
                .put("Category_Id", item.getInt("category")).put("Genre_Id", item.getInt("genre")).put("GenreName", item.getString("genreName"));
    }

    private JSONObject banner(JSONObject item) throws JSONException {
        int id = item.getInt("id");
        return new JSONObject().put("Lang", "en").put("PContentID", String.valueOf(id)).put("BannerTitle", item.getString("title"))
                .put("BannerSubtitle", item.getString("subtitle")).put("PosterURL", image("banner", id))
                .put("Ratings", String.valueOf(item.getInt("rating"))).put("ParentID", String.valueOf(item.getInt("category")))
                .put("ContentImageTag", tagImage(item)).put("ContentImageTagName", item.getString("recType")).put("PlayDirect", item.optInt("playDirect"))
                .put("IsSaranyu", item.optInt("playKind")).put("PlayURL", playUrl(item)).put("NoofLikes", likes(item)).put("DisplayID", String.valueOf(id))
                .put("Native_Instream_Ad_Spot", item.optString("nativeAdSpot")).put("Native_Instream_AdCd", item.optInt("nativeAd"))
                .put("UGC_Content", 0).put("PlayUrlOut", item.optInt("playUrlOut"));
    }

    private JSONObject channel(JSONObject c, long requester) throws JSONException {
        int id = c.getInt("channelId");
        long owner = c.getLong("userId");
        int ownerChannels = 0;
        for (JSONObject other : channels.values()) {
            if (other.getLong("userId") == owner) {
                ownerChannels++;
            }
        }
        int videoCount = 0;
        int views = 0;
        JSONArray thumbs = new JSONArray();
        for (JSONObject v : videos.values()) {
            if (v.getInt("channelId") == id) {
                videoCount++;
                views += v.optInt("viewedCount");
                thumbs.put(image("video", v.getInt("videoId")));
            }
        }
        JSONArray catList = new JSONArray();
        JSONArray cats = c.optJSONArray("categories");
        JSONArray known = data.getJSONArray("channelCategories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            for (int j = 0; j < known.length(); j++) {
                if (known.getJSONObject(j).getInt("categoryId") == cats.getInt(i)) {
                    catList.put(known.getJSONObject(j));
                }
            }
        }
        return new JSONObject().put("channelId", id).put("channelName", c.optString("channelName"))
                .put("description", c.optString("description")).put("channelLanguage", c.optString("channelLanguage"))
                .put("channelPrivacy", c.optInt("channelPrivacy")).put("location", c.optString("location"))
                .put("time", c.optLong("time")).put("subscribed", subscriptions.contains(requester + ":" + id))
                .put("userId", owner).put("userName", c.optString("userName")).put("default", false)
                .put("channelCount", ownerChannels).put("subscribers", subscribers(id)).put("videoCount", videoCount)
                .put("viewCount", views).put("owner", owner == requester).put("channelImage", image("channel", id))
                .put("channelWallImage", image("wall", id)).put("videoThumbImages", thumbs).put("categoryList", catList)
                .put("categories", cats != null ? cats.join(",") : "");
    }

    private JSONObject video(JSONObject v) throws JSONException {
        int comments = 0;
        for (JSONObject c : this.comments) {
            if (c.getInt("videoId") == v.getInt("videoId") && c.getInt("isUGC") == 1) {
                comments++;
            }
        }
        return new JSONObject().put("videoId", v.getInt("videoId")).put("channelId", v.getInt("channelId"))
                .put("title", v.optString("title")).put("description", v.optString("description"))
                .put("categories", v.optString("categories")).put("language", v.optString("language"))
                .put("privacy", v.optInt("privacy")).put("playUrl", base + "/play/ugc-" + v.getInt("videoId") + ".mp4")
                .put("viewedCount", v.optInt("viewedCount")).put("commentsCount", comments).put("duration", v.optInt("duration"))
                .put("time", v.optLong("time")).put("thumbImageUrl", image("video", v.getInt("videoId")));
    }

    private JSONObject comment(JSONObject c, long requester) throws JSONException {
        int id = c.getInt("commentId");
        int like = 0;
        int dislike = 0;
        for (Map.Entry<String, Integer> e : commentActions.entrySet()) {
            if (e.getKey().endsWith(":" + id)) {
                like += e.getValue() == 1 ? 1 : 0;
                dislike += e.getValue() == 2 ? 1 : 0;
            }
        }
        int replies = 0;
        for (JSONObject other : comments) {
            if (other.getInt("parentCommentId") == id) {
                replies++;
            }
        }
        Integer mine = commentActions.get(requester + ":" + id);
        return new JSONObject().put("commentId", id).put("videoId", c.getInt("videoId")).put("userName", userName(c.getLong("userId")))
                .put("photoUrl", image("user", (int) c.getLong("userId"))).put("commentText", c.getString("commentText"))
                .put("likeCount", like).put("dislikeCount", dislike).put("replyCount", replies)
                .put("parentCommentId", c.getInt("parentCommentId")).put("time", c.getLong("time"))
                .put("actionType", mine != null ? mine : 0).put("userComment", c.getLong("userId") == requester);
    }

    // ---------------------------------------------------------------------------------- helpers

    /** A catalogue item, or for UGC content a channel video in the item's shape. */
    private JSONObject itemOf(int id, int ugc) throws JSONException {
        if (ugc == 0) {
            return items.get(id);
        }
        JSONObject v = videos.get(id);
        if (v == null) {
            return null;
        }
        return new JSONObject().put("id", id).put("category", 2).put("genre", 0).put("genreName", "")
                .put("title", v.optString("title")).put("subtitle", v.optString("description")).put("subtitle2", "")
                .put("details", v.optString("description")).put("rating", 0).put("recType", "New")
                .put("likes", 0).put("saves", 0).put("tags", new JSONArray());
    }

    private List<JSONObject> userActions(long user, String type) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : actions.values()) {
            if (a.getLong("UserID") == user && a.optInt("Action", 1) == 1 && (type == null || type.equals(a.getString("ActionType")))) {
                list.add(a);
            }
        }
        return list;
    }

    private int actionCount(int content, String type) throws JSONException {
        int n = 0;
        for (JSONObject a : actions.values()) {
            if (a.getInt("PContentID") == content && type.equals(a.getString("ActionType")) && a.optInt("Action", 1) == 1) {
                n++;
            }
        }
        return n;
    }

    private int likes(JSONObject item) throws JSONException {
        return item.optInt("likes") + actionCount(item.getInt("id"), "Liked");
    }

    private int saves(JSONObject item) throws JSONException {
        return item.optInt("saves") + actionCount(item.getInt("id"), "Saved");
    }

    private int commentCount(int content) throws JSONException {
        int n = 0;
        for (JSONObject c : comments) {
            if (c.getInt("videoId") == content && c.getInt("isUGC") == 0 && c.getInt("parentCommentId") == 0) {
                n++;
            }
        }
        return n;
    }

    private int count(int category) throws JSONException {
        int n = 0;
        for (JSONObject item : items.values()) {
            if (item.getInt("category") == category && item.optInt("pack") == 0) {
                n++;
            }
        }
        return n;
    }

    private int subscribers(int channel) {
        int n = 0;
        for (String s : subscriptions) {
            if (s.endsWith(":" + channel)) {
                n++;
            }
        }
        return n;
    }

    private boolean purchased(long user, int content) {
        for (JSONObject o : orders) {
            if (o.optLong("userid") == user && o.optInt("cid") == content) {
                return true;
            }
        }
        return false;
    }

    private boolean subscribed(long user) throws JSONException {
        return subscription(user).getInt("IsSubscriber") == 1;
    }

    private JSONObject commentById(int id) throws JSONException {
        for (JSONObject c : comments) {
            if (c.getInt("commentId") == id) {
                return c;
            }
        }
        return null;
    }

    private String userName(long user) {
        JSONObject u = users.get(user);
        String name = u != null ? u.optString("username") : "";
        return name.isEmpty() ? "User " + user : name;
    }

    /** ShowTags: 1 when the listed items carry tags (the list's trending tags are then offered), else 0. */
    private int showTags(List<JSONObject> listed) throws JSONException {
        for (JSONObject item : listed) {
            if (!tags(item).isEmpty()) {
                return 1;
            }
        }
        return 0;
    }

    private List<String> tags(JSONObject item) throws JSONException {
        List<String> list = new ArrayList<String>();
        JSONArray tags = item.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            list.add(tags.getString(i));
        }
        return list;
    }

    private String tagImage(JSONObject item) throws JSONException {
        return base + "/img/tag-" + item.getString("recType").toLowerCase(Locale.ROOT) + ".png";
    }

    private String image(String kind, int id) {
        return base + "/img/" + kind + "-" + id + ".png";
    }

    /** What a details Play opens (PlayURL): by the item's play kind (IsSaranyu) a smart URL (1), a web page (3), a DRM
     * player's manifest (5) or the video file; an app's APK. */
    private String playUrl(JSONObject item) throws JSONException {
        int id = item.getInt("id");
        switch (item.optInt("playKind")) {
            case 1:
                return streamUrl(item);
            case 3:
                return base + "/page/" + id;
            case 5:
                return base + "/play/" + id + ".mpd";
            default:
                return item.has("packageName") ? base + "/apk/" + item.getString("packageName") + ".apk" : base + "/play/" + id + ".mp4";
        }
    }

    /** What the player streams (INKA_CID): a smart URL, whose path the smart-URL service answers (1), the video file for
     * the web player (7), else the DASH manifest. */
    private String streamUrl(JSONObject item) throws JSONException {
        int kind = item.optInt("playKind");
        return base + (kind == 1 ? "/smart/" : "/play/") + item.getInt("id") + (kind == 1 ? "" : kind == 7 ? ".mp4" : ".mpd");
    }

    /** The parts of a multipart/form-data body: text parts as strings, file parts as bytes. */
    static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> parts = new LinkedHashMap<String, Object>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(key, part.substring(0, head).contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<String>();
        for (String s : String.valueOf(list).split(",")) {
            if (!s.trim().isEmpty() && !s.trim().equals("null")) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static int intOf(String s) {
        return (int) longOf(s);
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
