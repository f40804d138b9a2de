/*
 * Fetches search suggestions for one search text in the background and passes them to the listener
 * on the main thread. The text is bound into a SmartSearchApi at construction, so each task
 * instance serves a single query. fetchList requests the suggestions, and SuggestionParser
 * converts the JSON reply into a list of strings.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SmartSearchApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.SuggestionParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches a list of strings for the given search text.
 */
public class FetchStringListTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = FetchStringListTask.class.getSimpleName();

    private SmartSearchApi api;
    private ItemsCallback listener;
    private ChillX app;

    public FetchStringListTask(ChillX app, ItemsCallback listener, String searchFor) {
        super();
        this.app = app;
        this.listener = listener;
        // The search text is fixed here; querying another text needs a new task.
        this.api = new SmartSearchApi(app, searchFor);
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

    //Fetches and parses the list from the server.
    private ArrayList<String> fetchList() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONObject results = api.fetchSmartSearch();
            SuggestionParser parser = new SuggestionParser();
            list = parser.parseSuggestions(results);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            // On a caught exception the empty list from above is returned, so the listener sees no
            // suggestions instead of null.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onTaskResult(result);
    }
}
