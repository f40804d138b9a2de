/*
 * Asks the server which screen the user should land on after first entry and records that choice
 * on the application object. The constructor takes the ChillX instance from the activity's
 * application context. doInBackground reads the integer "Result" and maps it to a NextScreen. For
 * the customize or home screen it also marks the language call as done, both in UserPrefs and in
 * shared preferences. The raw integer, or -1 on failure, is passed to the callback.
 */
package com.solnoto.chillx.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.FirstEntryApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.fragment.LanguageFragment.NextScreen;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageTask extends AsyncTask<Object,Integer,Integer> {

    private static final String TAG = LanguageTask.class.getSimpleName();
    
    private ChillX app;

    private FirstEntryApi client;
    private UserPrefs settings;
    /** Listen for results. */
    private ItemsCallback callback;
    private Activity activity;

    public LanguageTask(Activity activity, ItemsCallback callback) {
        super();
        this.app=(ChillX) activity.getApplicationContext();
        client = new FirstEntryApi(app);
        settings = UserPrefs.getInstance(app);
        this.callback = callback;
        this.activity = activity;
    }


    @Override
    protected Integer doInBackground(Object... arg0) {
        return applyLanguage();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(callback!=null) {
            callback.onTaskResult(result);
        }
    }



    private Integer applyLanguage() {

        // Stays -1 when the request or the JSON read throws, and is then passed to the callback
        // unchanged.
        Integer result = -1;

        try {
            JSONObject json =client.getFirstEntry(activity);
            result = json.getInt("Result");
            // A Result at or beyond the number of NextScreen values falls back to HOME_SCREEN;
            // with three values, 3 and above map to home.
            if(NextScreen.values().length > result) {
                app.setNextScreen(NextScreen.values()[result]);
            } else {
                app.setNextScreen(NextScreen.HOME_SCREEN);
            }
            // Mark for async call complete
            if (app.getNextScreen() == NextScreen.CUSTOMIZE_SCREN || app.getNextScreen() == NextScreen.HOME_SCREEN) {
                // Sets the in-memory flag and also persists it under "isLanguageAsyncCall"; commit
                // writes synchronously, which happens here on the background thread.
                settings.languageAsyncCall = true;
                SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putBoolean("isLanguageAsyncCall", true);
                editor.commit();
            }
        }
        catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
