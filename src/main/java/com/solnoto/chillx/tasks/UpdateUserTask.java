/*
 * Saves one Channel to the server through ChannelSaveRequest in the background. On success, the
 * channel returned by ContentParser.parseChannel is appended to the caller's list before the
 * callback is notified with TAG. The constructor reads resources from the fragment's activity, so
 * the fragment must resolve to an activity when the task is built.
 */
package com.solnoto.chillx.tasks;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelSaveRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.parse.ContentParser;
import com.solnoto.chillx.util.ActivityUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = UpdateUserTask.class.getSimpleName();

    private final ItemsCallback callback;
    private final android.support.v4.app.Fragment fragment;
    private final Resources resources;
    private final List<Channel> userList;
    /**
     * Not final because updateUser replaces it with the parsed channel; it becomes null when the
     * parse returns null.
     */
    private Channel user;
    private final ChillX app;


    public UpdateUserTask(ChillX app, ItemsCallback callback, Channel user, android.support.v4.app.Fragment fragment,
                          List<Channel> userList) {
        this.app = app;
        this.callback = callback;
        this.user = user;
        this.fragment = fragment;
        this.resources = ActivityUtils.findActivity(fragment).getResources();
        this.userList = userList;
     }

    @Override
    protected Boolean doInBackground(Void... params) {
        return updateUser();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (this.callback != null) {
            // The list changes only when a callback is set; with a null callback, a successful
            // save leaves userList untouched.
            if (result) {
                if (userList != null) {
                    userList.add(user);
                }
            }
            callback.onTaskResult(result, TAG);
        }
     }

    private Boolean updateUser() {
        Boolean result = false;

        ChannelSaveRequest userRequest = new ChannelSaveRequest(app, user);
        try {
            JSONObject jsonObject = userRequest.saveChannel();
            ContentParser contentParser = new ContentParser();
            user = ContentParser.parseChannel(jsonObject, user);
            // Success means parseChannel returned an object. That object replaces user, and
            // onPostExecute adds it to the list.
            return user != null;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, so that failure reports false.
        return result;

    }
}
