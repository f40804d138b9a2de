/*
 * Loads a list of channels in the background and hands it to the callback, tagged with this
 * class's simple name. The ChannelTab mode picks the endpoint: Created fetches the channels for
 * the given email, and any other tab fetches the subscribed channels. Both replies are parsed by
 * ContentParser.parseChannels.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.ChannelApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.fragment.ChannelListFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.parse.ContentParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FetchAccountsTask extends AsyncTask<Void,Void, List<Channel>> {
    public static final String TAG = FetchAccountsTask.class.getSimpleName();

    private final ItemsCallback callback;
    /**
     * Only compared against Created; any other value, including null, takes the
     * subscribed-channels branch.
     */
    private ChannelListFragment.ChannelTab mode;
    private final ChillX app;
    /**
     * Read only in Created mode.
     */
    private String email;

    public FetchAccountsTask(ChillX app, ItemsCallback callback, ChannelListFragment.ChannelTab mode, String email) {

        this.app = app;
        this.callback = callback;
        this.mode = mode;
        this.email = email;
    }

    @Override
    protected List<Channel> doInBackground(Void... params) {
        return fetchAccounts();
    }

    @Override
    protected void onPostExecute(List<Channel> result) {
        super.onPostExecute(result);
        callback.onTaskResult(result, FetchAccountsTask.class.getSimpleName());

    }

    private List<Channel> fetchAccounts() {
        ChannelApi accountsApi = new ChannelApi(app);
        // Starts as an empty list, so a caught exception delivers an empty result rather than
        // null.
        List<Channel> items = new ArrayList<>();
        try {
            JSONObject jsonObject;
             if (mode == ChannelListFragment.ChannelTab.Created) {
                 jsonObject = accountsApi.getChannels(email);
            } else {
                  jsonObject = accountsApi.getSubscribedChannels();

            }
            ContentParser contentParser = new ContentParser();
            items = ContentParser.parseChannels(jsonObject);
        } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }
        return items;
    }

}
