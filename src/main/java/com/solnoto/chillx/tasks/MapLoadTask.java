/*
 * Loads the channel tabs for one page in the background, grouped by MediaItem.SortOrder. It passes
 * the map, this class's simple name and the refresh flag to the ItemsCallback.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.parse.ContentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapLoadTask extends AsyncTask {

    public static final String TAG = MapLoadTask.class.getSimpleName();
    private final ChillX app;
    private final ItemsCallback listener;

    /**
     * Set to false by the constructor and never changed in this class. The same value goes to
     * getChannelTabs and to the listener.
     */
    private boolean refresh;
    private int page;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMap();
    }

    @Override
    protected void onPostExecute(Object result) {
        Map<MediaItem.SortOrder, List<Channel>> tabsMap = (Map<MediaItem.SortOrder, List<Channel>>) result;
        super.onPostExecute(tabsMap);

        // The listener is called on every run, with an empty map after a failure.
        listener.onTaskResult(tabsMap, MapLoadTask.class.getSimpleName(), refresh);
    }

    public MapLoadTask(ChillX app, ItemsCallback listener, int page) {
        this.app = app;
        this.listener = listener;
        this.page = page;
        refresh = false;
    }

    private Map<MediaItem.SortOrder, List<Channel>> loadMap() {
        ChannelApi api = new ChannelApi(app);
        Map<MediaItem.SortOrder, List<Channel>> tabsMap = new HashMap<>();
        try {
            JSONObject response = api.getChannelTabs(page, refresh);
            ContentParser contentParser = new ContentParser();
            tabsMap = contentParser.parseRecTypes(response);

        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return tabsMap;
    }

}
