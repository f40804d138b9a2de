/*
 * Fetches popup data through PopupRequest in the background, parses it with PopupParser into an
 * Item, and passes that Item to the listener with TAG on the UI thread.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.PopupRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Item;
import com.solnoto.chillx.parse.PopupParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class FetchItemTask extends AsyncTask {

    private static final String TAG = FetchItemTask.class.getSimpleName();

    private ChillX chillX;

    private ItemsCallback listener;

    public FetchItemTask(ChillX chillX, ItemsCallback context) {
        this.chillX = chillX;
        this.listener = context;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return fetchItem();
    }

    @Override
    protected void onPostExecute(Object obj) {
        Item item = (Item) obj;
        // The listener must be non-null, because it is called without a check.
        listener.onTaskResult(item, TAG);
    }

    private Item fetchItem() {
        PopupRequest request = new PopupRequest(chillX);
        JSONObject response;
        PopupParser popupParser = new PopupParser();
        // Starts as Item.empty(), so a failed request or cast delivers that default Item instead
        // of null; if the parser itself returns null, null is delivered.
        Item popupData = Item.empty();
        try {
            response = request.fetchPopup();
            popupData = popupParser.parsePopup(response);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return popupData;
    }
}
