/*
 * Reloads one Channel's details in the background, updating the passed object in place. It returns
 * that same object together with a flag saying whether parseChannel returned non-null.
 * Subscription state is then parsed from the same reply.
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

public class RefreshItemTask  extends AsyncTask<Void,Void, Channel> {
    private static final String TAG = RefreshItemTask.class.getSimpleName();

    private ItemsCallback callback;
    private ChillX app;
    private Channel user;
    /**
     * Set on the background thread and read in onPostExecute. It stays false unless parseChannel
     * returned a non-null result.
     */
    private boolean changed;


    public RefreshItemTask(ChillX app, ItemsCallback callback, Channel item) {
        this.app = app;
        this.callback = callback;
        this.user = item;
     }

    @Override
    protected Channel doInBackground(Void... params) {
        return refreshItem();
    }

    @Override
    protected void onPostExecute(Channel result) {
        callback.onTaskResult(result, TAG, changed);
    }


    private Channel refreshItem() {
        ChannelApi api = new ChannelApi(app);
        try {
            JSONObject jsonObject;
               jsonObject = api.getChannelDetails(user);
            ContentParser contentParser = new ContentParser();
             if (ContentParser.parseChannel(jsonObject, user) != null)
                changed = true;
            // Runs whatever parseChannel returned, and writes into the same user object.
            ContentParser.parseSubscription(jsonObject, user);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        // The original object is returned even after a caught exception, so callers must use
        // changed, not a null check, to tell whether new data arrived.
        return user;
    }

 }
