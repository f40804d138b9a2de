/*
 * Sends one string value as an order through OrderRequest in the background and reports whether
 * StatusParser accepted the reply. The integer code given to the constructor is not sent. It is
 * handed back unchanged with the result, so the listener can tell which request finished.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.OrderRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.StatusParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SendStringTask extends AsyncTask {

    private static final String TAG = SendStringTask.class.getSimpleName();
    private ChillX app;
    private ItemsCallback listener;
    private String value;
    private int code;

    public SendStringTask(ChillX app, String value, ItemsCallback listener, int statusCode) {
        super();
        this.app = app;
        this.value = value;
        this.listener = listener;
        this.code = statusCode;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendRequest();
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {

    }

    private Boolean sendRequest() {
        OrderRequest api = new OrderRequest(app);
        Boolean result = false;
        try {
            JSONObject response = api.saveOrder(value);
            StatusParser parser = new StatusParser();
            // Caught exceptions turn into false below, so the listener gets false both for
            // rejected and for failed requests.
            result = parser.isOk(response);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The raw AsyncTask returns Object, so the Boolean from sendRequest is cast back here.
        listener.onTaskResult((Boolean) o, code);
    }
}
