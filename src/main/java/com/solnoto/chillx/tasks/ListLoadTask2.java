/*
 * Loads the current offers on a worker thread and delivers them on the main thread. loadList makes
 * a fresh OffersRequest, parses the response with OfferParser and falls back to an empty list on a
 * caught exception. onPostExecute tags the list with this class's simple name, "ListLoadTask2", so
 * a listener shared by several tasks can tell where it came from.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.OffersRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Offer;
import com.solnoto.chillx.parse.OfferParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the current offers in the background and passes the list to the listener.
 */
public class ListLoadTask2 extends AsyncTask<Object, Void, List<Offer>> {

    private final ChillX app;
    private final ItemsCallback listener;

    public ListLoadTask2(ChillX app, ItemsCallback listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    protected List<Offer> doInBackground(Object... params) {
        return loadList();
    }

    @Override
    protected void onPostExecute(List<Offer> list) {
        listener.onTaskResult(list, ListLoadTask2.class.getSimpleName());
    }

    private List<Offer> loadList() {
        // A caught exception delivers this empty list rather than null.
        List<Offer> list = new ArrayList<>();
        try {
            JSONObject response = new OffersRequest(app).fetchOffers();
            // If fetchOffers or the parse throws, this assignment is skipped and the empty list
            // stands.
            list = OfferParser.parseOffers(response);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
