/*
 * Runs a search for one page, optionally narrowed by channel and genre, and delivers the parsed
 * PagedResult to the callback. The SearchApi client is built in the constructor from all the
 * parameters, so the query is fixed once the task is created. doInBackground calls
 * fetchTagResults, and SearchParser turns the JSON into a page of MediaCollection items.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SearchApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaCollection;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.parse.SearchParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class PagedFetchTask extends AsyncTask<Object,Integer,PagedResult<MediaCollection>> {

    private static final String TAG = PagedFetchTask.class.getSimpleName();


    
    private ChillX app;

    /** Listen for results. */
    private ItemsCallback callback;


    private SearchApi client;
    
    public PagedFetchTask(ChillX app, ItemsCallback callback, String keyword, int currentPage, int channelId, int genreId) {
        super();
        this.callback=callback;
        client = new SearchApi(app, keyword, currentPage, channelId, genreId);
        this.app=app;
    }


    @Override
    protected PagedResult<MediaCollection> doInBackground(Object... params) {
        return fetchList();
    }

    @Override
    protected void onPostExecute(PagedResult<MediaCollection> result) {
        callback.onTaskResult(result, 2);
    }

    private PagedResult<MediaCollection> fetchList() {

        JSONObject json;
        // An empty PagedResult is returned when the request throws, so the callback gets a
        // non-null value on network failure.
        PagedResult<MediaCollection> result = new PagedResult<MediaCollection>();

        try {
            json = client.fetchTagResults();
            result = new SearchParser().parseSearchResults(json);
        }
        catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
