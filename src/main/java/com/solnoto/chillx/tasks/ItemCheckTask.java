/*
 * Requests the series home of one ResultGroup through SeriesApi in the background and lets
 * ContentParser2.parseContentDetails decide from it whether the item has content. It reports that
 * Boolean, this class's simple name and the item's file id to an optional ItemsCallback.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SeriesApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.parse.ContentParser2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class ItemCheckTask extends AsyncTask {

    private static final String TAG = ItemCheckTask.class.getSimpleName();
    private ResultGroup item;
    private ChillX app;
    private ContentParser2 api;
    private ItemsCallback listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return checkItem();
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean hasContent = (Boolean) result;
        super.onPostExecute(hasContent);
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onTaskResult(hasContent, TAG, item.getFileId());
        }

    }

    public ItemCheckTask(ChillX app, ResultGroup item, ItemsCallback listener) {
        this.app = app;
        this.api = new ContentParser2();
        this.listener = listener;
        this.item = item;
    }

    private Boolean checkItem() {
        // Stays false when the request or the parsing throws, so a failure reads the same as no
        // content.
        Boolean result = false;
        SeriesApi api = new SeriesApi(app);
        try {
            result = ContentParser2.parseContentDetails(api.getSeriesHome(item), item);
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

}
