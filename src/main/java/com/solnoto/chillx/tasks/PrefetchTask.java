/*
 * Sends the user's preferences to the server once in the background through
 * UserRequest.setUserPreferences, with no callback or result.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRequest;
import com.solnoto.chillx.app.ChillX;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class PrefetchTask extends AsyncTask<Void, Void, Void> {

    private ChillX app;

    public PrefetchTask(ChillX app) {
        super();
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return prefetch();
    }

    private Void prefetch() {
        UserRequest api = new UserRequest(app);
        try {
            api.setUserPreferences();
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            // A caught failure is only printed and the task ends quietly, so a caller cannot tell
            // whether the preferences reached the server.
            e.printStackTrace();
        }
        return null;
    }
}
