/*
 * Requests a new user id from the server in the background, stores it in UserPrefs and reports
 * whether a non-zero id came back. If showProgress is set, onPreExecute opens a modal progress
 * dialog and onPostExecute dismisses it. The dialog text comes from the resources of the
 * fragment's activity, resolved in the constructor. After storing the id, createUser starts a
 * RefreshCheckTask when UserPrefs reports an id and the app says its GCM registration id has not
 * been sent.
 */
package com.solnoto.chillx.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRegistrationRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.UserParser;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class CreateUserTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = CreateUserTask.class.getSimpleName();

    private ItemsCallback callback;
    private boolean showProgress;
    private android.support.v4.app.Fragment fragment;
    private ProgressDialog progressDialog;
    private Activity activity;
    private Resources resources;
    private ChillX app;

    /**
     * ActivityUtils.findActivity must resolve fragment to an activity, because its resources are
     * read here. The activity argument supplies the application context and is also passed to
     * createUserId.
     */
    public CreateUserTask(Activity activity, ItemsCallback callback, android.support.v4.app.Fragment fragment, boolean showProgress) {
        app = (ChillX)activity.getApplicationContext();
        this.activity = activity;
        this.callback = callback;
        this.fragment = fragment;
        this.showProgress = showProgress;

        Activity activityForThisFragment = ActivityUtils.findActivity(this.fragment);
        resources = activityForThisFragment.getResources();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return createUser();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // progressDialog is created only when showProgress is true, so its dismissal is gated by
        // the same flag.
        if (showProgress)
            progressDialog.dismiss();

        if (result) { };
        if (callback != null)
            callback.onTaskResult(result, CreateUserTask.class.getSimpleName());
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private Boolean createUser() {
        Boolean result = false;

        UserRegistrationRequest registrationRequest = new UserRegistrationRequest(app);
        try {
            JSONObject jsonObject = registrationRequest.createUserId(activity);

            UserParser userParser = new UserParser();
            UserPrefs userPrefs = UserPrefs.getInstance(app);

            long userId = UserParser.getUserId(jsonObject);
            // The id is stored even when it is 0; that case is then reported as failure below.
            userPrefs.setUserId(userId);

            if (userPrefs.hasUserId() && !app.isGcmRegIdSent()) {
                // The follow-up task is started from this background thread through
                // AsyncTaskRunner and not awaited, so its outcome does not affect this task's
                // result.
                RefreshCheckTask refreshCheckTask = new RefreshCheckTask(app);
                AsyncTaskRunner.executeTask(refreshCheckTask, new Void[0]);
            }

            result = userId != 0;

        } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            progressDialog = ProgressDialog.show(ActivityUtils.findActivity(fragment),resources.getString(R.string.creating_user),
                    resources.getString(R.string.please_wait), true);
    }

    /**
     * Lets the owner close the dialog early; it does nothing if no dialog was shown.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
