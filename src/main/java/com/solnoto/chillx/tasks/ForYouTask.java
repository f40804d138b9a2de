/*
 * Loads grouped home content, a map from content category to CategoryGroup, either through a
 * 15-minute cache or straight from the network. The two-argument constructor enables the cache.
 * loadForYou then parses the saved reply (app field, then CINE_PREFS preferences), publishes it,
 * and refetches when it is older than CACHE_TIMEOUT_SECONDS. The constructor that takes mode
 * disables the cache: it always fetches, sends mode as the request's parentId and never stores the
 * reply. Progress and final results both reach the callback under the tag GetForYouApi, so cached
 * runs can deliver twice.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ContentApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.callback.StatusListener;
import com.solnoto.chillx.model.CategoryGroup;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.parse.HomeJsonParser;
import com.solnoto.chillx.util.NetworkUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForYouTask extends AsyncTask<Void, Map<MediaItem.ContentCategory, CategoryGroup>, Map<MediaItem.ContentCategory, CategoryGroup>> {

    private final static String TAG = ForYouTask.class.getSimpleName();

    private ItemsCallback callback;
    private ChillX app;
    private HomeJsonParser parser;
    private boolean useCache;
    /**
     * Copied onto ContentApi.parentId; it stays 0 when the cache-enabled constructor is used.
     */
    private int mode;

    /**
     * 900 seconds. A reply saved 20 minutes ago gives a diff of 1200 and forces a refetch.
     */
    private static int CACHE_TIMEOUT_SECONDS = 15*60;


    public ForYouTask(ChillX app, ItemsCallback callback) {
        this.app = app;
        this.callback = callback;
        this.useCache = true;
        this.parser = new HomeJsonParser();
  }

    public ForYouTask(ChillX app, ItemsCallback callback, int mode) {
        this.app = app;
        this.callback = callback;
        this.mode = mode;
        this.useCache = false;
        this.parser = new HomeJsonParser();
    }

    @Override
    protected Map<MediaItem.ContentCategory, CategoryGroup> doInBackground(Void... params) {
        return loadForYou();
    }

    @Override
    protected void onProgressUpdate(Map<MediaItem.ContentCategory, CategoryGroup>[] values) {
        super.onProgressUpdate(values);
        if (callback != null)
            callback.onTaskResult(values[0], "GetForYouApi");
    }

    @Override
    protected void onPostExecute(Map<MediaItem.ContentCategory, CategoryGroup> result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onTaskResult(result, "GetForYouApi");
    }

    private Map<MediaItem.ContentCategory, CategoryGroup> loadForYou() {

        Map<MediaItem.ContentCategory, CategoryGroup> tempList = new HashMap<>();
        // The in-memory copy on the app wins. Preferences are read only when it is null, and what
        // they return is kept on the app.
        if (app.forYouResponse == null)
            app.forYouResponse = app.getSharedPreferences("CINE_PREFS", app.MODE_PRIVATE).getString("forYouResponse", null);

        String forYouResponse = app.forYouResponse;
        if (useCache) {
            if (forYouResponse != null) {
                try {
                    // When offline, the saved text is not parsed and the status listener receives
                    // the endpoint path. An empty map is still published below.
                    if (NetworkUtils.isNetworkConnected(app)) {
                        JSONObject jsonObject = new JSONObject(forYouResponse);
                        tempList = HomeJsonParser.parseCategories(jsonObject);
                    } else {
                        StatusListener statusListener = app.dataHelper;
                        if (statusListener != null)
                            statusListener.onError("/V2_03_Get_AllCategories.php?");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Published even when empty, so the first delivery can carry no categories.
                publishProgress(tempList);
                long thisTime = System.currentTimeMillis();
                // 0 means not loaded yet. The preference default is also 0, which makes diff large
                // and forces a refetch.
                if (app.forYouResponseTime == 0)
                    app.forYouResponseTime = app.getSharedPreferences("CINE_PREFS", app.MODE_PRIVATE).getLong("forYouResponseTime", 0);
                long diff = (thisTime - app.forYouResponseTime) / 1000;

                if (diff > CACHE_TIMEOUT_SECONDS) {
                    Map<MediaItem.ContentCategory, CategoryGroup> fresh = fetchForYou();
                    // An empty fetch keeps the cached map rather than clearing it.
                    if (!fresh.isEmpty())
                        tempList = fresh;
                }
            } else {
                tempList = fetchForYou();
            }
        } else {
            // Uncached mode publishes no progress and returns only the network result.
            tempList = fetchForYou();
        }


        return tempList;
    }

    private Map<MediaItem.ContentCategory, CategoryGroup> fetchForYou() {
        Map<MediaItem.ContentCategory, CategoryGroup> tempList = new HashMap<>();
        ContentApi contentApi = new ContentApi(app);
        // Copies mode onto the request before the call; in cached mode this is 0.
        contentApi.parentId = mode;
        try {
            JSONObject jsonObject = contentApi.getAllCategories(true);
            tempList = HomeJsonParser.parseCategories(jsonObject);
            if (!tempList.isEmpty()) {
                // Only cached-mode replies are saved, so a mode-specific reply never replaces the
                // shared cache. Empty results are never saved.
                if (useCache) {
                    app.setForYouResponse(jsonObject.toString());
                    app.setForYouResponseTime(System.currentTimeMillis());
                }
            }

        } catch (JSONException | ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }

        return tempList;
    }

}
