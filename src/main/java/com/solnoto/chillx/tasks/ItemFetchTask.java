/*
 * Fetches subscription details from the given endpoint in the background and turns them into an
 * Item2 for the callback. SubscriptionApi performs the request and SubscriptionParser builds the
 * object. An IOException, NoSuchAlgorithmException or ClassCastException is printed and leaves the
 * result null. onPreExecute and onProgressUpdate are empty, so the callback sees only the final
 * result.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SubscriptionApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Item2;
import com.solnoto.chillx.parse.SubscriptionParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ItemFetchTask extends AsyncTask<Object,Integer,Item2> {

    private static final String TAG = ItemFetchTask.class.getSimpleName();


    
    private ChillX app;

    /** Listen for results. */
    private ItemsCallback callback;

    private String endpoint;

    public ItemFetchTask(ChillX app, ItemsCallback callback, String endpoint) {
        super();
        this.app=app;
        this.callback=callback;
        this.endpoint = endpoint;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Item2 doInBackground(Object... params) {
        return fetchItem();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Item2 result) {
        // Runs even when fetching failed, so onTaskResult must accept a null result.
        callback.onTaskResult(result);
    }

    private Item2 fetchItem() {

        SubscriptionApi client = new SubscriptionApi(app, endpoint);
        JSONObject subDetails;
        Item2 result = null;

        try {
            subDetails = client.fetchSubscriptionDetails();
            result = new SubscriptionParser().parseSubscription(subDetails);
        }
        catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
