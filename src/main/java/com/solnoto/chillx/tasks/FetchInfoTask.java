/*
 * Loads rewards data in the background. RewardsRequest fetches the JSON, the static
 * RewardParser.parseRewards turns it into an Info, and onPostExecute hands that Info to the
 * listener with no tag. A failed request or cast is printed and delivers null, so the listener
 * gets null both then and whenever the parser yields null.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.RewardsRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Info;
import com.solnoto.chillx.parse.RewardParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class FetchInfoTask extends AsyncTask {

    private static final String TAG = FetchInfoTask.class.getSimpleName();

    private ChillX chillX;

    private ItemsCallback listener;

    public FetchInfoTask(ChillX chillX, ItemsCallback context) {
        this.chillX = chillX;
        this.listener = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchInfo();
    }

    @Override
    protected void onProgressUpdate(Object... values) {

    }

    @Override
    protected void onPostExecute(Object obj) {
        // cast obj to whatever it is and return it to whoever is listening for it
        Info info = (Info)obj;
        // The listener must be non-null, because this call is made without a check.
        listener.onTaskResult(info);
    }

    @Override
    protected void onPreExecute() {

    }

    private Info fetchInfo() {
        RewardsRequest request = new RewardsRequest(chillX);
        // Starts as null, so any caught exception returns null.
        Info infoData = null;
        try {
            JSONObject response = request.fetchRewards();
            RewardParser rewardParser = new RewardParser();
            //call the static method
            infoData = RewardParser.parseRewards(response);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return infoData;
    }
}
