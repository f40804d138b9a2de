/*
 * Sends a channel's subscribe action to ChannelApi in the background and hands the same Channel
 * instance back to the listener with TAG. Whenever the save does not succeed, performToggle
 * inverts the channel's subscribed flag before returning it.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleTask extends AsyncTask {

    private static final String TAG = ToggleTask.class.getSimpleName();

    private ChillX chillX;

    private ItemsCallback listener;

    private Channel item;

    public ToggleTask(ChillX chillX, ItemsCallback context, Channel item) {
        this.chillX = chillX;
        this.listener = context;
        this.item = item;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return performToggle();
    }

    @Override
    protected void onProgressUpdate(Object... values) {

    }

    @Override
    protected void onPostExecute(Object obj) {
        Channel paged = (Channel) obj;
        listener.onTaskResult(paged, TAG);
    }

    @Override
    protected void onPreExecute() {

    }


    /**
     * The Channel is changed in place and the same instance is returned, so every holder of that
     * reference sees the final flag.
     */
    private Channel performToggle() {
        ChannelApi api = new ChannelApi(chillX);
        try {
            JSONObject response = api.saveChannelAction(item);

            try {
                // getBoolean throws JSONException when "success" is missing or not readable as a
                // boolean, and that case is inverted just like an explicit false.
                if (!response.getBoolean("success")) {
                    //revert operation
                    item.subscribed = !item.subscribed;

                }
            } catch (JSONException e) {
                //revert operation
                item.subscribed = !item.subscribed;
                e.printStackTrace();
            }
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            // A request or cast failure inverts the flag the same way as the other failure paths;
            // on true, the flag is left unchanged.
            item.subscribed = item.subscribed == true ? false : true;
            e.printStackTrace();
        }
        return item;
    }
}
