/*
 * Fetches the details of one MediaItem in the background and applies them to that item through
 * HomeJsonParser.applyContentDetails. It then reports success to the ItemsCallback with this
 * class's simple name and the item's file id.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ContentApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.parse.HomeJsonParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class CategoryToggleTask extends AsyncTask {

    private static final String TAG = CategoryToggleTask.class.getSimpleName();
    private MediaItem category;
    private ChillX app;
    private ItemsCallback listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return syncCategory();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // The file id lets the listener match the answer to its item. The flag is false whenever
        // the request or the parsing failed.
        listener.onTaskResult(success, TAG, category.getFileId());
    }

    public CategoryToggleTask(ChillX app, ItemsCallback listener, MediaItem category) {
        this.app = app;
        this.listener = listener;
        this.category = category;
    }

    private Boolean syncCategory() {
        Boolean result = false;
        ContentApi api = new ContentApi(app);
        try {
            JSONObject response = api.getContentDetails(category);
            HomeJsonParser parser = new HomeJsonParser();
            // The result comes straight from applyContentDetails, which gets the same category
            // object whose file id onPostExecute reports.
            result = HomeJsonParser.applyContentDetails(response, category, app);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
