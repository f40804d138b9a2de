/*
 * Loads trending tags grouped by content category and sort order, showing a cached server reply
 * first and refreshing from the server once that reply is older than fifteen minutes. The cached
 * JSON text and its timestamp live on the app object and are lazily filled from the CINE_PREFS
 * preferences. Cached data goes out through publishProgress and the final map through
 * onPostExecute, so the listener may be called twice. The paged constructor neither reads nor
 * writes the cache.
 */
package com.solnoto.chillx.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.TrendingApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.parse.TrendingParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and parses trending tags, from the cached response first when allowed,
 * and from the server when the cache is missing or too old.
 */
public class TrendingTagsTask extends AsyncTask<Void, Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>>, Object> {

    private static final String TAG = TrendingTagsTask.class.getSimpleName();

    /**
     * 900 seconds; a cached reply older than this triggers a server fetch.
     */
    private static int cacheAgeSeconds = 15 * 60; //15 mins

    private TrendingParser api;
    private ItemsCallback listener;
    private ChillX app;
    private int page;
    /**
     * True only for the first constructor; it controls both reading the cache and writing the
     * server reply back to it.
     */
    private boolean useCache;

    public TrendingTagsTask(ChillX app, ItemsCallback listener) {
        super();
        this.app = app;
        this.listener = listener;
        this.page = 0;
        this.useCache = true;
        this.api = new TrendingParser();
    }

    /**
     * The page becomes the TrendingApi parentId, and the cache is skipped.
     */
    public TrendingTagsTask(ChillX app, ItemsCallback listener, int page) {
        super();
        this.app = app;
        this.listener = listener;
        this.page = page;
        this.useCache = false;
        this.api = new TrendingParser();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return loadTrending();
    }

    /**
     * Does a publish progress if cached data exists
     */
    private Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> loadTrending() {
        Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> list = new HashMap<>();
        // The in-memory copy is loaded from preferences only while it is null; if the preference
        // is missing it stays null and the cached branch below is skipped.
        if(app.trendingTagsResponse == null) {
            SharedPreferences pref = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
            app.trendingTagsResponse = pref.getString("trendingTagsResponse", null);
        }
        String trend = app.trendingTagsResponse;
        if (useCache) {
            //First priority, load from cache so 'something' is there
            if (trend != null) {
                try {
                    JSONObject json = new JSONObject(trend);
                    list = api.parseTrendingTagsGrouped(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Progress is published even when parsing failed, in which case the listener first
                // receives an empty map.
                publishProgress(list);
                //Next, check if a refresh is needed
                long currentTime = System.currentTimeMillis();
                // A zero timestamp is looked up in preferences. If none is stored it stays 0,
                // which makes the age huge and forces a refresh.
                if(app.trendingTagsResponseTime == 0L) {
                    SharedPreferences pref = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
                    app.trendingTagsResponseTime = pref.getLong("trendingTagsResponseTime", 0L);
                }
                long diffInSeconds = (currentTime - app.trendingTagsResponseTime) / 1000L;
                // A reply saved 20 minutes ago gives 1200 seconds, which exceeds 900 and
                // refetches. One saved 10 minutes ago gives 600 and keeps the cache.
                if (diffInSeconds > cacheAgeSeconds) {
                    Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> fresh = fetchFromServer();
                    // An empty server result keeps the cached map, so a failed refresh does not
                    // replace data already published.
                    if (!fresh.isEmpty()) {
                        list = fresh;
                    }
                }
            } else { //still no data, go to server
                list = fetchFromServer();
            }
        } else {
            list = fetchFromServer();
        }

        return list;
    }

    /**
     * Fetches the trending tags from the server and caches the response when caching is used.
     */
    private Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> fetchFromServer() {
        Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> trendingList = new HashMap<>();
        TrendingApi api = new TrendingApi(app);
        api.parentId = page;
        try {
            JSONObject results = api.fetchTrendingTags();
            trendingList = TrendingParser.parseTrendingTagsGrouped(results);
            //cache it
            if (!trendingList.isEmpty() && useCache) {
                app.setTrendingTagsResponse(results.toString());
                app.setTrendingTagsResponseTime(System.currentTimeMillis());
            }
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return trendingList;
    }

    @Override
    protected void onPostExecute(Object result) {
        Map trendIds = (Map) result;
        // Both deliveries use the tag "TrendingTagApi", so the listener cannot tell the cached map
        // from the final one by tag.
        if(listener != null) listener.onTaskResult(trendIds, "TrendingTagApi");
    }

    @Override
    protected void onProgressUpdate(Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>>[] objects) {
        super.onProgressUpdate(objects);
        if(listener != null) listener.onTaskResult(objects[0], "TrendingTagApi");
    }
}
