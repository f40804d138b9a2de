/*
 * Uploads the user's settings in the background and returns the server's result code, or -1 on
 * failure. It works with the shared settingsChanged flag on the UserPrefs singleton: the flag is
 * read, cleared before the request, and restored only if the request throws. Settings2 and
 * SettingsRequest are created once in the constructor.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.SettingsRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.ResultParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SyncCheckTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = SyncCheckTask.class.getSimpleName();

    private ChillX app;
    private SettingsRequest api;
    private Settings2 helper;
    private ItemsCallback listener;

    public SyncCheckTask(ChillX app, ItemsCallback listener) {
        super();
        this.listener = listener;
        this.app = app;
        this.helper = new Settings2(app);
        this.api = new SettingsRequest(app);
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return fetchStatus();
    }

    @Override
    protected void onProgressUpdate(Void... params) {
    }

    private Object fetchStatus() {
        Object status = -1;
        // The old value is kept so a failure restores exactly what was there. For example, true
        // before an IOException becomes true again, while false stays false.
        boolean wasChanged = UserPrefs.getInstance(app).settings.settingsChanged;
        try {
            // The changed flag is cleared before the request is sent, and set again when the
            // request throws and -1 is returned.
            UserPrefs.getInstance(app).settings.settingsChanged = false;
            JSONObject results = api.updateSettings();
            ResultParser parser = new ResultParser();
            // A successful request returns whatever ResultParser.getResult yields; the -1 default
            // covers only the failure path.
            status = parser.getResult(results);
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            if (wasChanged) {
                UserPrefs.getInstance(app).settings.settingsChanged = true;
            }
            status = -1;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}
