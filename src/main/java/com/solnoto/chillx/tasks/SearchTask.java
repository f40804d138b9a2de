/*
 * Runs a keyword search in the background. The constructor builds a SearchApi holding just the
 * keyword; fetchSearch sends it and parses the reply with SearchParser into a PagedResult of
 * MediaCollection. onPostExecute passes that result to the listener with the int 2.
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

public class SearchTask extends AsyncTask {

    private static final String TAG = SearchTask.class.getSimpleName();

    private ItemsCallback listener;

    private SearchApi searchApi;

    private ChillX chillX;

    public SearchTask(ChillX chillX, ItemsCallback context, String keyword) {
        this.listener = context;
        searchApi = new SearchApi(chillX, keyword);
        this.chillX = chillX;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchSearch();
    }

    @Override
    protected void onProgressUpdate(Object... values) {

    }

    @Override
    protected void onPostExecute(Object obj) {
        PagedResult<MediaCollection> paged = (PagedResult<MediaCollection>) obj;
        // The listener must be non-null, because this call is made without a check.
        listener.onTaskResult(paged, 2);
    }

    @Override
    protected void onPreExecute() {

    }

    private PagedResult<MediaCollection> fetchSearch() {
        // Starts as an empty PagedResult, so a failed request or cast delivers an empty page
        // instead of null.
        PagedResult<MediaCollection> paged = new PagedResult<MediaCollection>();
        try {
            JSONObject response = searchApi.fetchSearchResults();
            SearchParser parser = new SearchParser();
            paged = parser.parseSearchResults(response);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return paged;
    }
}
