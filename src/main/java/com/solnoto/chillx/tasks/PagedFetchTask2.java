/*
 * Fetches one page of featured content in the background using the same getAllCategories request
 * as CategoriesTask. It parses the reply with HomeJsonParser.parseFeaturedContent and hands the
 * PagedResult to the ItemsCallback with the code 1.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ContentApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.parse.HomeJsonParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedFetchTask2 extends AsyncTask {

    private static final String TAG = PagedFetchTask2.class.getSimpleName();
    private ItemsCallback listener;
    private ChillX app;
    private int startId;
    private int endId;
    private int limit;
    private int offset;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPage();
    }

    @Override
    protected void onPostExecute(Object result) {
        PagedResult pagedResult = (PagedResult<MediaItem>) result;
        super.onPostExecute(pagedResult);
        // The code 1 is the only value this task passes, and the listener is called on every run.
        listener.onTaskResult(pagedResult, 1);
    }

    public PagedFetchTask2(ChillX app, ItemsCallback listener, int startId, int endId, int limit, int offset) {
        this.app = app;
        this.listener = listener;
        this.startId = startId;
        this.endId = endId;
        this.limit = limit;
        this.offset = offset;
    }

    private PagedResult<MediaItem> fetchPage() {
        PagedResult<MediaItem> pagedResult = new PagedResult<>();
        ContentApi contentApi = new ContentApi(app);
        // The constructor values are copied onto ContentApi fields as they are: startId to
        // parentId, endId to genreId, limit to startIndex and offset to contentId.
        contentApi.parentId = startId;
        contentApi.genreId = endId;
        contentApi.startIndex = limit;
        contentApi.contentId = offset;
        try {
            JSONObject response = contentApi.getAllCategories(false);
            HomeJsonParser parser = new HomeJsonParser();
            pagedResult = HomeJsonParser.parseFeaturedContent(response);
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return pagedResult;
    }

}
