/*
 * Sends a profile update to the server while a modal progress dialog covers the host fragment's
 * activity. It then hands the server's "result" string to the callback together with this task's
 * class. The constructor resolves resources through the host's activity, so the fragment must be
 * attached when the task is created. onPreExecute shows the dialog and onPostExecute dismisses it
 * before invoking the callback; both run on the UI thread around the background request.
 */
package com.solnoto.chillx.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.solnoto.chillx.api.ProfileRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressTask extends AsyncTask<Object,Integer,String> {

    private static final String TAG = ProgressTask.class.getSimpleName();


    
    private ChillX app;

    /** Listen for results. */
    private ItemsCallback callback;
    private Fragment host;
    private ProgressDialog progressDialog;
    /**
     * Set to true in the constructor and not changed in this class, so the dialog is shown and
     * dismissed on every run.
     */
    private boolean showProgress;
    private Resources resources;

    public ProgressTask(ChillX app, ItemsCallback callback, Fragment host) {
        super();
        this.app=app;
        this.callback=callback;
        this.host = host;
        this.showProgress = true;
        Activity activity = ActivityUtils.findActivity(host);
        resources = activity.getResources();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(host.getActivity(),
                    resources.getString(R.string.saving_data), resources.getString(R.string.please_wait), true);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        return fetchString();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        if(showProgress) {
            progressDialog.dismiss();
        }

        callback.onTaskResult(result, this.getClass());
    }


    /**
     * Returns null when the request throws or the reply lacks a usable "result" key, so the
     * callback must accept null.
     */
    private String fetchString() {

        ProfileRequest client = new ProfileRequest(app);
        String result = null;

        try {
            JSONObject json = client.updateProfile();
            result = parseResult(json);
        }
        catch (ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null instead of throwing when "result" is absent, printing the JSONException.
     */
    private static String parseResult(JSONObject json) {

        String result = null;

        try
        {
            result = json.getString("result");
        }
        catch(
                JSONException e
                )
        {
            e.printStackTrace();
        }
        return result;
    }
}
