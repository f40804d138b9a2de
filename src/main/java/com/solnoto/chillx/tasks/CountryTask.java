/*
 * Looks up the user's country through GeoIpApi in the background and saves its English name in two
 * places: on the in-memory geoLocation of UserPrefs, and under "country" in its SharedPreferences.
 * The task returns nothing and has no listener. LocationTask starts it after saving its own
 * location data.
 */
package com.solnoto.chillx.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.solnoto.chillx.api.GeoIpApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryTask extends AsyncTask {

    private static final String TAG = CountryTask.class.getSimpleName();
    private ChillX app;
    private final Activity activity;

    @Override
    protected Object doInBackground(Object[] params) {
        return saveCountry();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
    }

    public CountryTask(ChillX app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private Void saveCountry() {
        GeoIpApi api = new GeoIpApi(app);
        try {
            // Expects a response shaped as country.names.en. A missing level raises JSONException,
            // which is logged and leaves the saved country unchanged.
            JSONObject names = api.getCountryFromGeoIp().getJSONObject("country")
                    .getJSONObject("names");
            String country = names.getString("en");
            // An empty name is not saved, so an earlier value is kept.
            if (country != null && !country.equals("")) {
                UserPrefs prefs = UserPrefs.getInstance(app);
                String value = names.getString("en");
                // geoLocation may be null here, and the name is still written to preferences in
                // that case.
                if (prefs.geoLocation != null) {
                    prefs.geoLocation.country = value;
                }
                // commit writes synchronously, on this background thread.
                prefs.prefs.edit().putString("country", value)
                        .commit();
            }
        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
