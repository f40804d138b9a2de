/*
 * Sends one request through a CommentApi built from an ItemFeedback and an integer value, calling
 * its deleteComment method. It reports CommentParser.isSuccessfulResponse of the reply to the
 * callback, along with the same item.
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

public class SubmitRatingTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = SubmitRatingTask.class.getSimpleName();

    private ItemsCallback callback;
    private ChillX app;
    /**
     * Passed unchanged to the CommentApi constructor; this class places no range on it.
     */
    private int value;
    private ItemFeedback item;

    public SubmitRatingTask(ChillX app, ItemsCallback callback, ItemFeedback item, int value) {
        this.app = app;
        this.callback = callback;
        this.item = item;
        this.value = value;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return submitRating();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Returning the item lets the caller match the result to the feedback entry it was sent
        // for.
        callback.onTaskResult(result, SubmitRatingTask.class.getSimpleName(), item);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private Boolean submitRating() {
        // Defaults to false, which is what the callback sees after a caught exception.
        Boolean result = false;

        CommentApi commentApi = new CommentApi(app, item, value);
        try {
            JSONObject jsonObject = commentApi.deleteComment();
            CommentParser commentParser = new CommentParser();
            result = CommentParser.isSuccessfulResponse(jsonObject);

        } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }

        return result;


    }

    @Override
    protected void onPreExecute() {
    }

}
