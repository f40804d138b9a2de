/*
 * Base for the app's HTTP calls. A subclass sets requestUrl, optionally calls switchToJson, then
 * calls sendRequest. sendRequest appends the common fields (language, a time-stamped key, user,
 * network type, time, speed, installer) as form parameters or into a JSON body and sends the
 * request over HttpURLConnection. It turns a reply that looks like JSON into a JSONObject.
 * Bandwidth is sampled around each call and fed back to the app as a speed level. Network errors
 * are reported through the app's dataHelper and yield an empty JSONObject, while a
 * FileNotFoundException can switch baseUrl to its default and retry. requestUrl, requestParams and
 * connection are instance fields, so one instance must run one request at a time.
 */
package com.solnoto.chillx.api;

import android.util.Base64;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.FileStore;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType.MobileGeneration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {
    private static final String logTag = ApiRequest.class.getSimpleName();

    /**
     * Static and mutable, so every request shares it; the fallback in sendRequest can rewrite it
     * for the rest of the process.
     */
    public static String baseUrl = "http://203.0.113.10/api/V";
    // The other services' addresses, public like baseUrl so a run can point them elsewhere.
    public static String serviceUrl = "https://backend.example:8080/service/V";
    public static String uploadUrl = "https://uploads.example:8080/api/V";
    public static String shopUrl = "https://shop.example:8080/cms/api/webservice/";
    public static String ipInfoUrl = "https://pro.ip-api.com/json/";
    public static String geoIpUrl = "https://geoip.maxmind.com/geoip/v2.1/country/";
    public static String smsUrl = "http://203.0.113.7:8080/bin/send?";
    public static String smsGatewayUrl = "http://enterprise.smsgupshup.com/GatewayAPI/rest";
    // The carrier web flow's pages: order and unsubscribe, and the payment help pages.
    public static String orderUrl = "http://203.0.113.10:8080/";
    public static String unsubscribeUrl = "http://api.example:8080/cms/";
    public static String portalUrl = "http://www.video-portal.example/cms/";
    public static String mediaCmsUrl = "http://media.example/cms/";
    // The legal pages (privacy policy) and the viewer that shows a PDF in a web page.
    public static String legalUrl = "http://www.videoapp.example/legal/";
    public static String docViewerUrl = "http://docs.google.com/gview?embedded=true&url=";
    protected static boolean fallbackEnabled = true;
    /**
     * Static, so one retry budget is shared by all requests. It is reset to 1 only when a reply is
     * returned from the parsing block without a JSONException.
     */
    protected static int retryCount = 1;

    public HttpURLConnection connection;
    String requestUrl;
    private long requestTime;

    protected com.facebook.network.connectionclass.ConnectionClassManager networkMonitor;
    protected com.facebook.network.connectionclass.DeviceBandwidthSampler requestTimer;
    // To specify the request parameters either in params or json body.
    boolean useParams = true;
    /**
     * useParams is tested first, so the JSON body is built only after switchToJson has cleared
     * useParams.
     */
    private boolean useJsonBody = false;
    // To send Basic Auth credentials with the request
    boolean useBasicAuth = false;
    /**
     * sendRequest replaces this only when params is not null. With null params, whatever text is
     * already here is kept and the common fields are appended to it.
     */
    protected String requestParams = "";
    protected ChillX chillX;
    /**
     * When true, network failures skip the dataHelper.onError report.
     */
    public boolean suppressErrorReport;

    public ApiRequest(ChillX chillX) {
        this.chillX = chillX;
        networkMonitor = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
        requestTimer = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
    }

    /**
     * Returns a JSONObject, the raw String for non-JSON replies, or an empty JSONObject after a
     * handled failure. Other I/O errors, such as HTTP error replies other than not-found,
     * propagate as IOException.
     */
    protected final Object sendRequest(HttpMethod httpMethod, ContentType contentType, final String params) throws
            IOException, NoSuchAlgorithmException {

        if (params != null) {
            requestParams = params;
        }

        final URL url = new URL(requestUrl);
        // This is a system property, so it turns off connection reuse for every HttpURLConnection
        // in the process, not just this one.
        System.setProperty("http.keepAlive", "false");
        connection = (HttpURLConnection) url.openConnection();
        // Device time corrected by the app's stored difference. The same value feeds both the key
        // and TS, so the server sees one timestamp.
        requestTime = System.currentTimeMillis() - chillX.getTimeDifference();
        final ConnectionType connectionType = NetworkUtils.getConnectionType(chillX);
        MobileGeneration mobileGeneration = MobileGeneration.UNDEFINED;
        // Only a mobile connection carries a generation; for other types the Network value is the
        // connection type's own name.
        if (connectionType == ConnectionType.MOBILE) {
            mobileGeneration = connectionType.generation;
        }
        UserPrefs userPrefs = UserPrefs.getInstance(chillX);
        if (useParams) {
            // Lang opens the string when nothing was given; otherwise it is joined with '&'. For
            // example "CallType=5" becomes "CallType=5&Lang=" followed by the language name.
            if (requestParams.isEmpty()) {
                requestParams += "Lang=" + userPrefs.getLanguageName();
            } else {
                requestParams += "&Lang=" + userPrefs.getLanguageName();
            }
            requestParams += "&MasterKey=" + FileStore.encodeWithTimestamp("YOUR_MASTER_KEY_SECRET", requestTime);
            requestParams += "&UserID=" + userPrefs.getUserId();
            requestParams += "&Country=" + UserPrefs.getInstance(chillX).getGeoLocation().countryCode;
            requestParams += "&VersionCode=" + chillX.getVersionCode();
            requestParams += "&RegID=" + userPrefs.getRegistrationId();
            if (connectionType == ConnectionType.MOBILE) {
                requestParams += "&Network=" + mobileGeneration.name();
            } else {
                requestParams += "&Network=" + connectionType.name();
            }
            requestParams += "&TS=" + requestTime;
            requestParams += "&NetSpeed=" + chillX.getNetworkSpeed();
            requestParams += "&InstalledBy=" + chillX.getInstalledBy();
        } else if (useJsonBody) {
            // If params is not valid JSON, the exception is only printed and the body is params as
            // given, without the common fields. Unlike the form branch, no country is added here.
            try {
                JSONObject jsonObject;

                if (params == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(params);
                }

                jsonObject.put("lang", "" + userPrefs.getLanguageName());
                jsonObject.put("masterKey", "" + FileStore.encodeWithTimestamp("YOUR_MASTER_KEY_SECRET", requestTime));
                jsonObject.put("userId", "" + userPrefs.getUserId());
                jsonObject.put("versionCode", "" + chillX.getVersionCode());
                jsonObject.put("regId", "" + userPrefs.getRegistrationId());
                if (connectionType == ConnectionType.MOBILE) {
                    jsonObject.put("network", "" + mobileGeneration.name());
                } else {
                    jsonObject.put("network", "" + connectionType.name());
                }
                jsonObject.put("ts", "" + requestTime);
                jsonObject.put("netSpeed", "" + chillX.getNetworkSpeed());
                jsonObject.put("installedBy", "" + chillX.getInstalledBy());

                requestParams = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (useBasicAuth) {
            String userpass = "YOUR_API_USER:YOUR_API_PASSWORD";
            // NO_WRAP keeps the Base64 text on one line, which a header value requires.
            String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", basicAuth);
        }

        // Sixty-second connect and read timeouts; expiry ends in the SocketTimeoutException branch
        // below.
        connection.setConnectTimeout(60 * 1000);
        connection.setReadTimeout(60 * 1000);
        connection.setRequestMethod(httpMethod.name());
        connection.setRequestProperty("Charset", "UTF-8");
        // The matching stopSampling calls are on the success path and in the network-error branch.
        requestTimer.startSampling(); // Start timer

        try {
            if (httpMethod == HttpMethod.POST) {
                new StringBuilder().append("REQUEST = ").append(requestUrl).append(requestParams);
                // Content-Length is taken from the byte array, not the string length, so non-ASCII
                // text still gets the right length.
                byte[] outPutInByte = requestParams.getBytes();
                connection.setRequestProperty("Content-Type", contentType.toString());
                connection.setRequestProperty("Content-Length", "" + Integer.toString(outPutInByte.length));
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                if (outPutInByte != null) {
                    outputStream.write(outPutInByte);
                }
                outputStream.flush();
                outputStream.close();
            }

            // readStream ends every line with "\n". trim strips that newline and any leading
            // whitespace, so the startsWith checks see the first real character.
            final String response = readStream(new BufferedInputStream(connection.getInputStream())).trim();
            requestTimer.stopSampling(); // Stop timer
            // The measured download rate becomes a level on the app object, which the next request
            // sends as NetSpeed.
            chillX.setNetworkSpeed(CommonUtils.bitrateToLevel(networkMonitor.getDownloadKBitsPerSecond()));
            try {
                Object object;
                // A top-level array is wrapped as a string value. For example, reply [1,2] becomes
                // {"Array":"[1,2]"}, so callers must parse that string again.
                if (response.startsWith("[")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Array", response);
                    object = new JSONObject(map);
                } else if (response.startsWith("{")) {
                    object = new JSONObject(response);
                } else {
                    // Any other text is returned as a String; the subclasses' cast to JSONObject
                    // then fails and is logged.
                    object = response;
                }
                retryCount = 1;

                return object;
            } catch (JSONException e) {
            }

            // Reached when text starting with "{" fails to parse. The raw String is returned and
            // retryCount is not reset.
            return response;
        } catch (SocketException | SocketTimeoutException | UnknownHostException e) {
            requestTimer.stopSampling(); // Stop timer
            if (!suppressErrorReport) {
                if (chillX.dataHelper != null) {
                    chillX.dataHelper.onError(requestUrl);
                }
            }
        } catch (FileNotFoundException e) {
            // Falls back to the default base URL and retries while retries remain
            if (fallbackEnabled) {
                // The base is rewritten only for URLs without port 8080 (the other services'
                // addresses use it) and only when baseUrl is not already the default. With
                // retryCount 1, one retry runs and the count drops to 0. A second failure then
                // returns an empty JSONObject, and later failures get no retry until some reply
                // resets the count.
                if (!requestUrl.contains(":8080") && !baseUrl.contains("http://203.0.113.10/api/V")) {
                    String previousBaseUrl = baseUrl;
                    baseUrl = "http://203.0.113.10/api/V";
                    requestUrl = requestUrl.replace(previousBaseUrl, baseUrl);
                }
                if (retryCount > 0) {
                    retryCount--;
                    return sendRequest(httpMethod, contentType, params);
                }
            }
        } finally {
            // Runs on every exit, including after a recursive retry has returned.
            connection.disconnect();
        }

        // Callers cannot tell this result from a genuinely empty reply.
        return new JSONObject();
    }

    /**
     * Socket errors are rethrown so sendRequest's network branch handles them. Other IOExceptions
     * also reach the caller, while an error on close is only printed.
     */
    private static String readStream(final InputStream inputStream) throws IOException {

        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
        } catch (SocketException | SocketTimeoutException e) {
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * There is no way back to form parameters on the same instance.
     */
    public final void switchToJson() {
        useParams = false;
        useJsonBody = true;
    }

    /**
     * Replies over 15000 characters go out in rounds, each holding a sequence number, the time,
     * the request and up to four 15000-character pieces, then the exception. Rounds are one second
     * apart on the calling thread. For example, 70000 characters give round 0 with pieces up to
     * 60000 and round 1 with the last 10000.
     */
    protected final void logError(Object response, Exception e) {
        String responseValue = response.toString();
        int maxLogSize = 15000;
        if (responseValue.length() > maxLogSize) {
            for (int h = 0, seq = 0; h < responseValue.length(); seq++) {
                com.c.a.a_2.a("SEQUENCE", seq);
                com.c.a.a_2.a("TIMESTAMP", requestTime);
                com.c.a.a_2.a("REQUEST=" + requestUrl + requestParams);

                for (int i = 0; i < 4 && h < responseValue.length(); i++) {
                    int end = (h + maxLogSize) < responseValue.length() ? h + maxLogSize : responseValue.length();
                    com.c.a.a_2.a("RESPONSE=" + responseValue.substring(h, end));
                    h += maxLogSize;
                }
                com.c.a.a_2.a(e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            com.c.a.a_2.a("REQUEST=" + requestUrl + requestParams);
            com.c.a.a_2.a("RESPONSE=" + response.toString());
            com.c.a.a_2.a(e);
        }
    }

    public enum ContentType {
        MIME_APPLICATION_X_WWW_FORM_URLENCODED,
        APPLICATION_JSON;

        /**
         * sendRequest writes this text into the Content-Type header, so the header comes from here
         * rather than from the constant's name.
         */
        @Override
        public final String toString() {
            String contentType = "";
            switch (this) {
                case MIME_APPLICATION_X_WWW_FORM_URLENCODED:
                    contentType = "application/x-www-form-urlencoded;charset=UTF-8";
                    break;
                case APPLICATION_JSON:
                    contentType = "application/json";
                    break;
                default:
                    contentType = "application/x-www-form-urlencoded;charset=UTF-8";
                    break;
            }
            return contentType;
        }
    }

    /**
     * sendRequest uses name() as the request method, and only POST writes a body.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /** A value for a form body or query: its text, "null" for null, URL-encoded. */
    protected static String formValue(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
