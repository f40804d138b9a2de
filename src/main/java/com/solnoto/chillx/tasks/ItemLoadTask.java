/*
 * Fetches one page of an offer's contents off the main thread and hands it to the callback. The
 * SearchApi built in the constructor fixes the offer and start index, so each further page needs a
 * new task. doInBackground runs fetchList on the worker thread, and onPostExecute, on the main
 * thread, passes the page on with the code 3. A caught failure still reaches the callback, as an
 * empty page.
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

/**
 * Loads one page of an offer's contents, for the offer and start index fixed at construction.
 */
public class ItemLoadTask extends AsyncTask<Object, Integer, PagedResult<MediaCollection>> {

    private ItemsCallback callback;
    private SearchApi client;

    public ItemLoadTask(ChillX app, ItemsCallback callback, int offerId, int startIndex) {
        super();
        this.callback = callback;
        // The client is made here, once per task, so this task can only ever ask for this offer
        // and this start index.
        client = new SearchApi(app, offerId, startIndex);
    }

    @Override
    protected PagedResult<MediaCollection> doInBackground(Object... params) {
        return fetchList();
    }

    @Override
    protected void onPostExecute(PagedResult<MediaCollection> result) {
        // Offer contents come as collections, like tag results; 3 marks them for the listener.
        callback.onTaskResult(result, 3);
    }

    private PagedResult<MediaCollection> fetchList() {
        // A failed request still delivers an empty page rather than null.
        PagedResult<MediaCollection> result = new PagedResult<MediaCollection>();
        try {
            JSONObject json = client.fetchOfferContents();
            // The parsed page replaces the empty one only when both the request and the parse
            // finish without a caught exception.
            result = SearchParser.parseSearchResults(json);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
