/*
 * Fetches trending tags through TrendingApi and parses them into ContentInfo entries for the
 * callback. One constructor takes a page and a page size, the other a filter keyword and a page.
 * fetchTrendingTags copies whichever of these were set onto the client just before the request.
 * The callback gets the list, or null when anything throws, together with a fixed tag string.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.TrendingApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.parse.TrendingParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrendingTagTask extends AsyncTask<Object,Integer,List<ContentInfo>> {

    private static final String TAG = TrendingTagsTask.class.getSimpleName();

    private ItemsCallback callback;
    private TrendingApi client;
    private int page;
    private int pageSize;
    private String filter;

    public TrendingTagTask(ChillX app, ItemsCallback callback, int page, int pageSize) {
        super();
        this.callback=callback;
        client = new TrendingApi(app);
        this.page = page;
        this.pageSize = pageSize;
    }

    public TrendingTagTask(ChillX app, ItemsCallback callback, String filter, int page) {
        super();
        this.callback=callback;
        client = new TrendingApi(app);
        this.page = page;
        this.filter = filter;
    }


    @Override
    protected List<ContentInfo> doInBackground(Object... params) {
        return fetchTrendingTags();
    }

    @Override
    protected void onPostExecute(List<ContentInfo> result) {
        callback.onTaskResult(result, "TrendingTagApi");
    }

    private List<ContentInfo> fetchTrendingTags() {

        JSONObject json;
        List<ContentInfo> result = null;

        try {
            // page is written to the client's parentId. A non-zero pageSize is written to genreId,
            // so a pageSize of 0, as left by the filter constructor, keeps the client's own
            // genreId.
            client.parentId = page;
            if(pageSize!=0) {
                client.genreId = pageSize;
            }
            // A null filter, as left by the page-size constructor, leaves the client's keyword
            // untouched.
            if(filter!=null) {
                client.keyword = filter;
            }
            json = client.fetchTrendingTags();
            result = new TrendingParser().parseTrendingTags(json);
        }
        catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
