/*
 * Sends a deleteChannel request for one Channel in the background. It reports
 * ContentParser.parseSuccess of the reply to the optional callback, tagged with TAG.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.parse.ContentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class FetchDetailTask  extends AsyncTask<Void,Void, Boolean> {
    private static final String TAG = FetchDetailTask.class.getSimpleName();

    private final ItemsCallback callback;
    private final Channel item;
    private final ChillX app;


    public FetchDetailTask(ChillX app, ItemsCallback callback, Channel item) {
        this.app = app;
        this.callback = callback;
        this.item = item;
     }

    @Override
    protected Boolean doInBackground(Void... params) {
        return fetchDetail();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The callback is optional; with none set, the result is dropped.
        if (callback != null)
            callback.onTaskResult(result, TAG);

     }

    private Boolean fetchDetail() {
        // Stays null when an IOException or NoSuchAlgorithmException is caught. In that case the
        // callback receives null rather than true or false.
        Boolean result = null;
        ChannelApi api = new ChannelApi(app);
        try {
            JSONObject jsonObject = api.deleteChannel(item);
            ContentParser contentParser = new ContentParser();
            result = ContentParser.parseSuccess(jsonObject);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }


 }
