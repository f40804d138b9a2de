/*
 * Sends the push registration id to the server in the background and, when the reply is judged ok
 * by UserDataParser, marks the id as sent on the app object. No result or callback is produced.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.parse.UserDataParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RefreshCheckTask extends AsyncTask<Void, Void, Void> {

    private ChillX app;

    public RefreshCheckTask(ChillX app) {
        super();
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return refreshIfNeeded();
    }

    private Void refreshIfNeeded() {
        UserRequest api = new UserRequest(app);
        boolean isClientRefreshed = false;
        try {
            JSONObject response = api.setGcmId();
            UserDataParser parser = new UserDataParser();
            isClientRefreshed = parser.isResultOk(response);
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            isClientRefreshed = false;
        }
        // Only success changes the flag; a failed or rejected request leaves it as it was rather
        // than clearing it.
        if (isClientRefreshed) app.setGcmRegIdSent(true);

        return null;
    }
}
