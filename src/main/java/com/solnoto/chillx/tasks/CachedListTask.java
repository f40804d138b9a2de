/*
 * Loads the top-channel sections. It first tries a JSON string cached on the application object
 * and asks ChannelApi only when none is stored. The work runs in doInBackground, and the list is
 * delivered to the callback with the class tag on the UI thread. A server reply is cached back on
 * the app only when it parses to a non-empty list, so an empty reply leads to another server
 * request on the next load.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.parse.ContentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedListTask extends AsyncTask<Object,Integer,List<MediaDetails>> {

    private static final String TAG = CachedListTask.class.getSimpleName();

    
    private ChillX app;

    /** Listen for results. */
    private ItemsCallback callback;

    private final ContentParser cache;

    public CachedListTask(ChillX app, ItemsCallback callback) {
        super();
        this.app=app;
        this.callback=callback;
        cache = new ContentParser();
    }


    @Override
    protected List<MediaDetails> doInBackground(Object... params) {
        return loadHistory();
    }


    @Override
    protected void onPostExecute(List<MediaDetails> result) {
        super.onPostExecute(result);
        // A null callback is allowed; the loaded list is then discarded.
        if(callback!=null) {
            callback.onTaskResult(TAG,result);
        }
    }


    /**
     * When a cached string exists but fails to parse, the result is an empty list and the server
     * is not consulted.
     */
    private List<MediaDetails> loadHistory() {

        List<MediaDetails> result = new ArrayList<MediaDetails>();

        String content = app.getTopChannels();
        if(content!=null)
        {
            try {
                JSONObject json = new JSONObject(content);
                result = ContentParser.parseSections(json);
            }
            catch (JSONException e) {
                e.printStackTrace();
            };
        } else {
            result = loadFromServer(result);
        }

        return result;
    }

    /**
     * Returns the passed-in list unchanged when the request throws, which keeps the result
     * non-null on network failure.
     */
    private List<MediaDetails> loadFromServer(List<MediaDetails> result) {

        ChannelApi channelApi = new ChannelApi(app);

        JSONObject json;
        try {
            json = channelApi.getTopChannels();
            result = ContentParser.parseSections(json);

            if(!result.isEmpty())
            {
                app.setTopChannels(json.toString());
            }

        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
