/*
 * Fetches the category list from ChannelApi.getCategories in the background, parses it with
 * ContentParser.parseCategories and passes the resulting ArrayList to the callback.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.parse.ContentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

public class FetchItemsTask  extends AsyncTask<Void,Void, ArrayList<Category>> {
    private static final String TAG = FetchItemsTask.class.getSimpleName();

    private final ItemsCallback callback;
    private final ChillX app;


    public FetchItemsTask(ChillX app, ItemsCallback callback) {
        this.app = app;
        this.callback = callback;
     }

    @Override
    protected ArrayList<Category> doInBackground(Void... params) {
        return fetchItems();
    }

    @Override
    protected void onPostExecute(ArrayList<Category> result) {
        // No null check on callback here, so it must be non-null when the task finishes.
        callback.onTaskResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    private ArrayList<Category> fetchItems() {
        // Left null when a listed exception is caught, so on failure the callback gets null, not
        // an empty list.
        ArrayList<Category> items = null;
        ChannelApi categoryApi = new ChannelApi(app);
        try {
            JSONObject jsonObject = categoryApi.getCategories();
            ContentParser contentParser = new ContentParser();
            items = ContentParser.parseCategories(jsonObject);

         } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }
        return items;
    }

 }
