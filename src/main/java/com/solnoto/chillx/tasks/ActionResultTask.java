/*
 * Runs one comment action request off the main thread and hands a success flag back on the main
 * thread. doInBackground builds a CommentApi, sends the action, and lets CommentParser judge the
 * JSON reply. onPostExecute then passes that Boolean, this class's simple name and the same model
 * to the listener.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.CommentApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ItemFeedback;
import com.solnoto.chillx.parse.CommentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Sends a comment action to the server and reports whether it succeeded.
 */
public class ActionResultTask extends AsyncTask {

    private static final String TAG = ActionResultTask.class.getSimpleName();
    private int actionType;

    private ChillX app;
    private ItemsCallback listener;
    private ItemFeedback model;
    private int type;

    public ActionResultTask(ChillX app, ItemsCallback listener, ItemFeedback model, int actionType, int type) {
        super();
        this.app = app;
        this.listener = listener;
        this.model = model;
        this.actionType = actionType;
        this.type = type;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return performAction();
    }

    private Boolean performAction() {
        // type goes into the CommentApi constructor, while actionType is sent with the request
        // itself.
        CommentApi api = new CommentApi(app, model, type);
        Boolean isOk = false;
        try {
            JSONObject res = api.saveCommentAction(actionType);
            CommentParser parser = new CommentParser();
            isOk = parser.isSuccessful(res);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            // A caught exception reports false instead of ending the task with an error.
            isOk = false;
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The class-name tag lets one listener tell this result apart from other tasks that use
        // the same three-argument callback.
        listener.onTaskResult((Boolean) o, ActionResultTask.class.getSimpleName(), model);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {

    }
}
