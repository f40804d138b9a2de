/*
 * Fetches the search-trend list in the background and delivers it to the listener on the main
 * thread. The TrendingApi is created once in the constructor and reused by fetchList. fetchList
 * resets the api's parentId, requests the search trends and lets TrendingParser turn the JSON into
 * a list.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.TrendingApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.TrendingParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchListTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = FetchListTask.class.getSimpleName();

    private TrendingApi api;
    private ItemsCallback listener;

    public FetchListTask(ChillX app, ItemsCallback listener) {
        super();
        this.listener = listener;
        this.api = new TrendingApi(app);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return fetchList();
    }

    @Override
    protected void onProgressUpdate(Void... params) {
    }

    private Object fetchList() {
        List list = new ArrayList<>();
        try {
            // parentId is reset to 0 before the request, so a value left on the api object does
            // not carry into this fetch.
            api.parentId = 0;
            JSONObject results = api.fetchSearchTrends();
            TrendingParser parser = new TrendingParser();
            list = parser.parseSearchTrending(results);
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            // On failure the empty list created above is returned, so the listener gets an empty
            // list rather than null.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onTaskResult(result);
    }
}
