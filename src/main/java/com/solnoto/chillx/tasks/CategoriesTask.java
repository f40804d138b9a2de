/*
 * Loads the category groups in the background and hands them to an ItemsCallback under the key
 * "GetContentApi". doInBackground runs loadCategories. With caching on, it parses the response
 * stored on the ChillX app, publishes it through onProgressUpdate, and may then call
 * fetchCategories, whose result reaches the listener again through onPostExecute. The listener can
 * therefore be called twice in one run: first with stored data, then with the final data.
 * fetchCategories saves each non-empty response and its time on the app, and later runs compare
 * that time against CACHE_SECONDS.
 */
package com.solnoto.chillx.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.ContentApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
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

public class CategoriesTask extends AsyncTask {

    private static final String TAG = CategoriesTask.class.getSimpleName();
    /**
     * Maximum age of the stored response in seconds: 15 * 60 = 900.
     */
    private static int CACHE_SECONDS = 15 * 60;

    private ChillX app;
    private HomeJsonParser api;

    private boolean useCache;
    private int page;

    private ItemsCallback listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCategories();
    }

    @Override
    protected void onPostExecute(Object result) {
        Map<MediaItem.ContentCategory, CategoryGroup> categories = (Map<MediaItem.ContentCategory, CategoryGroup>) result;
        super.onPostExecute(categories);
        if (listener != null) {
            listener.onTaskResult(categories, "GetContentApi");
        }

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Map<MediaItem.ContentCategory, CategoryGroup>[] mapArray = (Map<MediaItem.ContentCategory, CategoryGroup>[]) values;
        super.onProgressUpdate(mapArray);

        if (listener != null) {
            listener.onTaskResult(mapArray[0], "GetContentApi");
        }

    }

    public CategoriesTask(ChillX app, ItemsCallback listener) {
        this.app = app;
        this.listener = listener;

        // The listing constructor reads and writes the stored response. Page stays 0 here, so
        // fetches send parentId 0.
        useCache = true;
        api = new HomeJsonParser();
    }

    public CategoriesTask(ChillX app, ItemsCallback listener, int page) {
        this.app = app;
        this.listener = listener;

        this.page = page;
        // Paged runs neither read the stored response nor save what they fetch, because
        // fetchCategories saves only when useCache is set.
        useCache = false;
        api = new HomeJsonParser();
    }

    /**
     * With caching on and a stored response, publishes the stored categories first
     * and fetches them from the server again once the stored response is older than
     * CACHE_SECONDS. Otherwise the categories are fetched from the server.
     * @return map of categories
     */
    private Map<MediaItem.ContentCategory, CategoryGroup> loadCategories() {

        Map<MediaItem.ContentCategory, CategoryGroup> result = new HashMap<MediaItem.ContentCategory, CategoryGroup>();

        if (useCache) {
            String storedResponse = app.getCategoryResponse();
            if (storedResponse != null) {
                try {
                    // The stored JSON is parsed only while a network is connected. Offline, the
                    // error hook is told instead and result stays empty, so the map published
                    // below is empty.
                    if (NetworkUtils.isNetworkConnected(app)) {
                        JSONObject suggestionsResponse = new JSONObject(storedResponse);
                        result = HomeJsonParser.parseCategories(suggestionsResponse);
                    } else {
                        if (null != app.dataHelper) {
                            app.dataHelper.onError("/V2_03_Get_AllCategories.php?");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Publishes whatever was parsed, even an empty map, before any network call, so
                // the listener can show stored data at once.
                publishProgress(new Map[]{result});

                long now = System.currentTimeMillis();
                // The time on the app is 0 until it is set or loaded, so it is read lazily from
                // CINE_PREFS. If nothing was saved it stays 0, which makes the age huge and forces
                // a fetch.
                if (0 == app.categoryResponseTime) {
                    SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", 0);
                    app.categoryResponseTime = prefs.getLong("categoryResponseTime", 0);

                }
                // Integer division turns milliseconds into whole seconds. For example, 960000 ms
                // gives 960 > 900 and fetches, while 900999 ms gives 900 and does not.
                if ((now - app.categoryResponseTime)/1000 > CACHE_SECONDS) {
                    Map<MediaItem.ContentCategory, CategoryGroup> fresh = fetchCategories();
                    // An empty fetch, which is also what a failure returns, keeps the stored
                    // result instead of replacing it.
                    if (!fresh.isEmpty()) {
                        result = fresh;
                    }
                }
            } else {

                result = fetchCategories();
            }
        } else {
            result = fetchCategories();
        }
        return result;
    }

    private Map<MediaItem.ContentCategory, CategoryGroup> fetchCategories() {
        Map<MediaItem.ContentCategory, CategoryGroup> result = new HashMap<MediaItem.ContentCategory, CategoryGroup>();
        ContentApi api = new ContentApi(app);
        api.parentId = page;
        try {
            JSONObject suggestionsResponse = api.getAllCategories(false);
            result = HomeJsonParser.parseCategories(suggestionsResponse);
            // The response and its time are saved together, so the age check in loadCategories
            // always refers to the response actually stored.
            if (!result.isEmpty() && useCache) {
                app.setCategoryResponse(suggestionsResponse.toString());
                app.setCategoryResponseTime(System.currentTimeMillis());
            }
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }
}
