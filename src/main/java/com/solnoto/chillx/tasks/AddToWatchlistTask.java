/*
 * Runs one watchlist request for a single VideoItem off the main thread. The Boolean outcome goes
 * to an ItemsCallback on the main thread, tagged with this class's simple name and the
 * caller-supplied index. doInBackground delegates to updateWatchlist, which calls deleteVideo on
 * an EditVideoRequest built from the item and reads the reply with
 * ResponseParser.parseSuccessOrFalse.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.EditVideoRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.parse.ResponseParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class AddToWatchlistTask extends AsyncTask<Void, Void, Boolean> {

    private ItemsCallback callback;
    private ChillX app;
    private VideoItem watchlistItem;
    /**
     * This task never interprets the index; it echoes it back so the caller can tell which entry
     * the result belongs to.
     */
    private int index;

    public AddToWatchlistTask(ChillX app, ItemsCallback callback, VideoItem watchlistItem, int index) {
        this.app = app;
        this.callback = callback;
        this.watchlistItem = watchlistItem;
        this.index = index;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return updateWatchlist();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // callback is dereferenced without a null check, so it must be supplied to the
        // constructor.
        callback.onTaskResult(result, AddToWatchlistTask.class.getSimpleName(), index);
    }


    private Boolean updateWatchlist() {
        // Starts as false so that a caught ClassCastException, NoSuchAlgorithmException or
        // IOException reports failure rather than null.
        Boolean result = false;

        EditVideoRequest editVideoRequest = new EditVideoRequest(app, watchlistItem);
        try {
            JSONObject jsonObject = editVideoRequest.deleteVideo();
            ResponseParser responseParser = new ResponseParser();
            result = ResponseParser.parseSuccessOrFalse(jsonObject);

        } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }

        return result;


    }

}
