/*
 * Downloads the user's profile and applies it to the application through UserDataParser. It
 * reports 0 on success and 1 when the reply is an empty object or when the request or parse
 * throws. A successful apply also sets the static synced flag, which all instances share and which
 * this class never resets.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.UserDataParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<Object,Integer,Integer> {

    private static final String TAG = SyncTask.class.getSimpleName();
    

    private ChillX app;

    /** Listener for updates. */
    private ItemsCallback callback;

    /**
     * Static and public, so other code can check whether any sync in this process has applied a
     * profile.
     */
    public static boolean synced = false;

    public SyncTask(ChillX app, ItemsCallback callback) {
        super();
        this.app=app;
        this.callback=callback;
    }


    @Override
    protected Integer doInBackground(Object... arg0) {
        return syncAll();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        callback.onTaskResult(result);
    }



    private Integer syncAll() {

        UserRequest client = new UserRequest(app);

        Integer status = 0;
        try {
            JSONObject json =client.getUserProfile();
            
            // An empty JSON object is treated as a failure, the same as an exception.
            if(json.length()>0) {
                UserDataParser parser = new UserDataParser();
                parser.applyProfile(app, json);
                synced = true;
            } else {
                status = 1;
            }
        }
        catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            status = 1;
            e.printStackTrace();
        }

        return status;
    }



}
