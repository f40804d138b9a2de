/*
 * Registers or logs in a user in the background with one of three tokens, chosen by the
 * registration type, and saves the registration id the server returns. onPreExecute may show a
 * progress dialog over the fragment's activity, using app resources for its text. onPostExecute
 * dismisses that dialog, runs the a_2 and ae calls when an id came back, and always passes the id
 * string to the callback. The result is null when the reply had no id, and empty when a listed
 * exception was caught before the id was read.
 */
package com.solnoto.chillx.tasks;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.c.a.a.a_2;
import com.c.a.a.ae;
import com.solnoto.chillx.api.UserRegistrationRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.UserParser;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class RegisterUserTask extends AsyncTask<Void, Void, String> {

    private final static String TAG = RegisterUserTask.class.getSimpleName();

    private ItemsCallback callback;
    private boolean showProgress;
    private android.support.v4.app.Fragment fragment;
    private ProgressDialog progressDialog;
    private Resources resources;
    private ChillX app;
    private String gplusToken;
    private String fbToken;
    private String emailToken;
    /**
     * fb selects fbToken, gplus selects gplusToken, and every other type, including null, sends
     * emailToken.
     */
    private UserRegistrationRequest.RegistrationType loginType;

    public RegisterUserTask(ChillX app, ItemsCallback callback, UserRegistrationRequest.RegistrationType loginType,
                            android.support.v4.app.Fragment fragment, boolean showProgress, String gplusToken, String fbToken, String emailToken) {
        this.app = app;
        this.callback = callback;
        this.loginType = loginType;
        this.fragment = fragment;
        this.showProgress = showProgress;

        resources = app.getResources();
        this.gplusToken = gplusToken;
        this.fbToken = fbToken;
        this.emailToken = emailToken;
    }

    @Override
    protected String doInBackground(Void... params) {
        return registerUser();
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog exists only when showProgress is true, so its dismissal is gated by the same
        // flag.
        if (showProgress)
            progressDialog.dismiss();

        // Treats null and empty alike, so both failure outcomes of registerUser skip the calls
        // below.
        if (result != null && !result.isEmpty()) {
            a_2 analytics = a_2.c();
            ae groupAnalytics = new ae();
            // Nothing is passed on when a is null.
            if (analytics.a != null)
                analytics.a.a(groupAnalytics);
        }
        // callback is not null-checked here and must be supplied.
        callback.onTaskResult(result, RegisterUserTask.class.getSimpleName());
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String registerUser() {
        String result = "";

        UserRegistrationRequest registrationRequest = new UserRegistrationRequest(app);
        UserPrefs userPrefs = UserPrefs.getInstance(app);
        try {
            JSONObject jsonObject;
            if (loginType == UserRegistrationRequest.RegistrationType.fb)
                jsonObject = registrationRequest.registerUser(loginType, fbToken);
            else if (loginType == UserRegistrationRequest.RegistrationType.gplus)
                jsonObject = registrationRequest.registerUser(loginType, gplusToken);
            else
                jsonObject = registrationRequest.registerUser(loginType, emailToken);
            // Stored user data is cleared only after the request has returned, so a thrown
            // exception leaves earlier preferences intact. A reply without an id still clears
            // them.
            userPrefs.clear();
            UserParser userParser = new UserParser();
            String regId = UserParser.getRegId(jsonObject);
            // A null id is not stored, but it is still returned as the result below.
            if (regId != null)
                userPrefs.setRegistrationId(regId);

            result = regId;

        } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress)
            progressDialog = ProgressDialog.show(ActivityUtils.findActivity(fragment),resources.getString(R.string.registering_user),
                    resources.getString(R.string.please_wait), true);
    }

}
