/*
 * Loads the videos of one Channel in the background through ChannelApi and ContentParser. It
 * passes the list, this class's simple name and a success flag to the ItemsCallback.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.parse.ContentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListLoadTask extends AsyncTask {

    private final ChillX app;
    private final ItemsCallback listener;
    /**
     * Set only when the request and parsing finish without an exception. Both a failed load and a
     * channel with no videos give an empty list, so this flag lets the listener tell them apart.
     */
    private boolean success;
    private Channel channel;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList();
    }

    @Override
    protected void onPostExecute(Object result) {
        List<VideoItem> list = (List<VideoItem>) result;
        super.onPostExecute(list);

        // The listener is called on every run, including after a failure.
        listener.onTaskResult(list, ListLoadTask.class.getSimpleName(), success);
    }

    public ListLoadTask(ChillX app, ItemsCallback listener, Channel channel) {
        this.app = app;
        this.listener = listener;
        this.channel = channel;
    }

    private List<VideoItem> loadList() {
        ChannelApi api = new ChannelApi(app);
        List<VideoItem> list = new ArrayList<>();
        try {
            JSONObject response = api.getChannelVideos(channel);
            ContentParser contentParser = new ContentParser();
            list = contentParser.parseVideos(response);
            success = true;

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
