/*
 * Loads one page of comments for an ItemFeedback in the background through CommentApi and
 * CommentParser. It hands the list and this class's simple name to the ItemsCallback.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModelListTask extends AsyncTask {

    private static final String TAG = ModelListTask.class.getSimpleName();
    private final ChillX app;
    private final ItemsCallback listener;
    private ItemFeedback model;
    private int page;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadModels();
    }

    @Override
    protected void onPostExecute(Object result) {
        List<ItemFeedback> mediaList = (List<ItemFeedback>) result;
        super.onPostExecute(mediaList);

        // The listener is called on every run, with an empty list after a failure.
        listener.onTaskResult(mediaList, ModelListTask.class.getSimpleName());
    }

    public ModelListTask(ChillX app, ItemsCallback listener, ItemFeedback model, int page) {
        this.app = app;
        this.listener = listener;
        this.model = model;
        this.page = page;
    }

    private List<ItemFeedback> loadModels() {
        // The model and page go to the CommentApi constructor, not to getVideoComments.
        CommentApi api = new CommentApi(app, model, page);
        List<ItemFeedback> modelList = new ArrayList<>();
        try {
            JSONObject response = api.getVideoComments();
            CommentParser parser = new CommentParser();
            modelList = CommentParser.parseComments(response);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            // On these errors the empty list created above is returned.
            e.printStackTrace();
        }
        return modelList;
    }

}
