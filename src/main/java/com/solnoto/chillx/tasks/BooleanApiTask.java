/*
 * Submits a report for one item in the background and hands the outcome to the listener on the UI
 * thread. doInBackground builds a ReportVideoRequest from the app, item id and type, and
 * SuccessParser turns the JSON reply into a Boolean. onPostExecute then passes that Boolean, along
 * with the class tag, to the callback.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ReportVideoRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.SuccessParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class BooleanApiTask extends AsyncTask<Object,Integer,Boolean> {

    private static final String TAG = BooleanApiTask.class.getSimpleName();

    private final ChillX app;

    /** Listener for results. */
    private ItemsCallback callback;
    private int itemId;
    private int type;

    public BooleanApiTask(ChillX app, ItemsCallback callback, int itemId, int type) {
        super();
        this.callback=callback;
        this.itemId = itemId;
        this.app = app;
        this.type = type;
    }


    @Override
    protected Boolean doInBackground(Object... params) {
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onTaskResult(result, TAG);
    }

    /**
     * Returns false when submitting throws IOException or NoSuchAlgorithmException, so the
     * callback gets the same value for a failed request as for a report the server did not accept.
     */
    private Boolean sendRequest() {

        Boolean result = false;
        ReportVideoRequest client = new ReportVideoRequest(app, itemId, type);

        try {
            JSONObject json = client.submitReport();
            result = new SuccessParser().isSuccess(json);
        }
        catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

}
