/*
 * Saves a comment for one item in the background and copies data from the server reply into the
 * same ItemFeedback object. CommentParser.updateComment both fills the model and yields the
 * success flag. onPostExecute passes that flag, this class's simple name and the model to the
 * listener on the main thread.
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
 * Sends a comment to the server and updates the model from the response.
 */
public class SingleActionResultTask extends AsyncTask {
    private static final String TAG = SingleActionResultTask.class.getSimpleName();
    private ItemFeedback model;

    private ChillX app;
    private ItemsCallback listener;
    private int actionId;

    public SingleActionResultTask(ChillX app, ItemsCallback listener, ItemFeedback model, int actionId) {
        super();
        this.app = app;
        this.listener = listener;
        this.model = model;
        this.actionId = actionId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return performAction();
    }

    private Boolean performAction() {
        // actionId goes into the CommentApi constructor; saveComment itself takes no arguments.
        CommentApi api = new CommentApi(app, model, actionId);
        Boolean isOk = false;
        try {
            JSONObject res = api.saveComment();
            CommentParser parser = new CommentParser();
            // Any fields the parser sets on the model reach the listener through the same
            // reference passed in onPostExecute.
            isOk = parser.updateComment(res, model);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Object o) {
        listener.onTaskResult((Boolean) o, SingleActionResultTask.class.getSimpleName(), model);
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {

    }
}
