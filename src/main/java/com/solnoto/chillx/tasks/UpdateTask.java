/*
 * Requests content similar to a MediaItem through ContentApi in the background, lets
 * HomeJsonParser parse the reply against that same item, and passes the Boolean result to the
 * listener with TAG.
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

public class UpdateTask extends AsyncTask {

    private static final String TAG = UpdateTask.class.getSimpleName();

    private ChillX chillX;

    private ItemsCallback listener;

    private MediaItem item;

    public UpdateTask(ChillX chillX, ItemsCallback context, MediaItem item) {
        this.chillX = chillX;
        this.listener = context;
        this.item = item;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return update();
    }

    @Override
    protected void onProgressUpdate(Object... values) {

    }

    @Override
    protected void onPostExecute(Object obj) {
        Boolean paged = (Boolean) obj;
        // The listener must be non-null, because it is called without a check.
        listener.onTaskResult(paged, TAG);
    }

    @Override
    protected void onPreExecute() {

    }

    private Boolean update() {
        Boolean result;
        ContentApi api = new ContentApi(chillX);
        try {
            JSONObject response = api.getSimilarContent(item);
            HomeJsonParser parser = new HomeJsonParser();
            result = parser.parseSimilarContent(response, item);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            // A failure yields false rather than null, so the listener cannot tell a failed
            // request from a false result returned by the parser.
            result = false;
        }

        return result;
    }
}
