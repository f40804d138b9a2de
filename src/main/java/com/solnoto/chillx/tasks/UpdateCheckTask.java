/*
 * Asks the server for the latest app version in the background and records when a valid check ran.
 * It raises the stored latest version code if the server reports a newer one. The parsed
 * VersionInfo, or null when the request throws, is passed to the listener on the main thread.
 */
package com.solnoto.chillx.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.ApkVersionApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.VersionParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = UpdateCheckTask.class.getSimpleName();
    private ChillX app;
    private ItemsCallback listener;

    public UpdateCheckTask(ChillX app, ItemsCallback listener) {
        super();
        this.app = app;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return checkForUpdate();
    }

    private Object checkForUpdate() {
        ApkVersionApi api = new ApkVersionApi(app);
        VersionParser.VersionInfo latestApiVersion = null;
        try {
            JSONObject res = api.getApkVersionCheck();
            VersionParser parser = new VersionParser();
            latestApiVersion = parser.parseVersion(res);
            // An apiVersion of -1 is treated as no usable answer, so neither the check time nor
            // the version code is updated.
            if(latestApiVersion.apiVersion != -1) {
                long currentTimeMillis = System.currentTimeMillis();
                int latestVersion = latestApiVersion.apiVersion;
                // remember when the check ran
                app.lastUpdateCheckTime = currentTimeMillis;
                // The time is kept both on the app object and in CINE_PREFS under
                // chkAppUpdateTime; commit writes synchronously on this background thread.
                SharedPreferences.Editor editor = app.getSharedPreferences("CINE_PREFS", 0).edit();
                editor.putLong("chkAppUpdateTime", currentTimeMillis);
                editor.commit();
                // The stored code only moves upward. A stored 120 with a server 118 stays 120,
                // while a server 125 replaces it.
                if (UserPrefs.getInstance(app).loadLatestVersionCode() < latestVersion) {
                    UserPrefs.getInstance(app).setLatestVersionCode(latestVersion);
                }
            }
        } catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return latestApiVersion;
    }

    @Override
    protected void onPostExecute(Object o) {
        listener.onTaskResult(o);
    }
}
