/*
 * Runs the request off the main thread: doInBackground builds the service address with requestUrl,
 * reads the whole body as UTF-8 and parses it, and onPostExecute hands the outcome over on the
 * main thread. A non-200 status, I/O error or malformed JSON is logged and becomes a null result,
 * so the listener must handle null. The connection is disconnected whatever the outcome.
 */
package com.mitenia.saranyuplayer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a smart URL into the stream URLs of one protocol ("hls" or "http_pd") by asking the
 * smart-URL service, and hands the result (or null on failure) to {@link #listener}.
 */
public final class SmartUrlTask extends AsyncTask<Void, Void, SmartUrlResult> {

    private static final String TAG = SmartUrlTask.class.getSimpleName();

    /** Scheme and host of the smart-URL service; the path of each smart URL is asked there. */
    public static String baseUrl = "http://svu.2.apisaranyu.in";

    public interface ResultListener {
        void onResult(SmartUrlResult result);
    }

    /**
     * Read on the main thread in onPostExecute; set it before execute, or the result is dropped.
     */
    public ResultListener listener;
    private final String smartUrl;
    private final String protocol;

    public SmartUrlTask(Context context, String smartUrl, String protocol) {
        this.smartUrl = smartUrl;
        this.protocol = protocol;
    }

    /** The service request for the smart URL: its path and query at {@link #baseUrl}, plus the protocol. */
    String requestUrl() {
        // Only the smart URL's path and query are kept; its scheme and host give way to baseUrl.
        // Example: path /v/1, query a=b and protocol hls give baseUrl + "/v/1?a=b&protocol=hls",
        // and with no query just "/v/1?protocol=hls".
        Uri uri = Uri.parse(smartUrl);
        String query = uri.getEncodedQuery();
        return baseUrl + uri.getEncodedPath() + "?" + (query != null ? query + "&" : "")
                + "protocol=" + Uri.encode(protocol);
    }

    @Override
    protected SmartUrlResult doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Smart URL " + smartUrl + ": HTTP " + connection.getResponseCode());
                return null;
            }
            return parse(new JSONObject(read(connection.getInputStream())));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Smart URL " + smartUrl + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(SmartUrlResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    static SmartUrlResult parse(JSONObject json) throws JSONException {
        SmartUrlResult result = new SmartUrlResult();
        JSONArray urls = json.optJSONArray("playback_urls");
        // A missing array counts as empty, but an entry without profile or url throws
        // JSONException, which doInBackground turns into a null result for the whole answer.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            JSONObject item = urls.getJSONObject(i);
            String profile = item.getString("profile");
            String url = item.getString("url");
            // size is optional and defaults to ""; it becomes both the profile's size and the
            // playback URL's label.
            String size = item.optString("size", "");
            result.profiles.add(new StreamProfile(profile, url, size));
            result.playbackUrls.add(new PlaybackUrl(profile, url, size));
        }
        JSONArray adaptive = json.optJSONArray("adaptive_urls");
        for (int i = 0; adaptive != null && i < adaptive.length(); i++) {
            result.adaptiveStreams.add(new AdaptiveStream(adaptive.getJSONObject(i).getString("url")));
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies chunk by chunk until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
