/*
 * Resolves the device's location from its IP address through IpInfoApi in the background. It
 * copies every field of the reply onto the LocationPrefs held by UserPrefs and into CINE_PREFS.
 * After a successful save it starts CountryTask, which looks up the country separately through
 * GeoIpApi. When the request or any field read fails, it calls DeviceUtils.getCityAndCountry with
 * the activity instead. The task returns nothing and reports to no listener.
 */
package com.solnoto.chillx.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.IpInfoApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.LocationPrefs;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.DeviceUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTask extends AsyncTask {

    private static final String TAG = LocationTask.class.getSimpleName();
    private final Activity activity;
    private ChillX app;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchLocation();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
    }

    public LocationTask(ChillX app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    private Void fetchLocation() {
        IpInfoApi api = new IpInfoApi(app);

        try {
            JSONObject response = api.getIpInfo();
            LocationPrefs locationSettings = UserPrefs.getInstance(app).getGeoLocation();

            // All fields are read before any is assigned. A missing key therefore throws
            // JSONException before the settings are touched, and they keep their previous values.
            String as = response.getString("as");
            String city = response.getString("city");
            String country = response.getString("country");
            String countryCode = response.getString("countryCode");
            String isp = response.getString("isp");
            // Latitude and longitude arrive as doubles and are narrowed to float, the type they
            // are saved with through putFloat.
            Float lat = (float) response.getDouble("lat");
            Float lon = (float) response.getDouble("lon");
            String org = response.getString("org");
            String query = response.getString("query");
            String region = response.getString("region");
            String regionName = response.getString("regionName");
            String status = response.getString("status");
            String timezone = response.getString("timezone");
            String zip = response.getString("zip");


            locationSettings.as = as;
            locationSettings.city = city;
            locationSettings.country = country;
            locationSettings.countryCode = countryCode;
            locationSettings.isp = isp;
            locationSettings.latitude = lat;
            locationSettings.longitude = lon;
            locationSettings.org = org;
            locationSettings.query = query;
            locationSettings.region = region;
            locationSettings.regionName = regionName;
            locationSettings.status = status;
            locationSettings.timezone = timezone;
            locationSettings.zip = zip;

            ChillX prefsOwner = locationSettings.app;
            locationSettings.app.getApplicationContext();
            // The preferences come from the app held by the settings object, under the name
            // CINE_PREFS with mode 0.
            SharedPreferences prefs = prefsOwner.getSharedPreferences("CINE_PREFS", 0);
            SharedPreferences.Editor prefsEd = prefs.edit();
            // Keys match the JSON field names, with lat and lon holding the narrowed coordinates.
            prefsEd.putString("as", locationSettings.as);
            prefsEd.putString("city", locationSettings.city);
            prefsEd.putString("country", locationSettings.country);
            prefsEd.putString("countryCode", locationSettings.countryCode);
            prefsEd.putString("isp", locationSettings.isp);
            prefsEd.putFloat("lat", locationSettings.latitude);
            prefsEd.putFloat("lon", locationSettings.longitude);
            prefsEd.putString("org", locationSettings.org);
            prefsEd.putString("query", locationSettings.query);
            prefsEd.putString("region", locationSettings.region);
            prefsEd.putString("regionName", locationSettings.regionName);
            prefsEd.putString("status", locationSettings.status);
            prefsEd.putString("timezone", locationSettings.timezone);
            prefsEd.putString("zip", locationSettings.zip);
            // commit writes synchronously, on this background thread.
            prefsEd.commit();

            // Started only after the save succeeded. CountryTask then looks up the country on its
            // own and writes its result.
            AsyncTaskRunner.executeTask(new CountryTask(app, activity), new Void[0]);

        } catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
            // This fallback needs the activity, which is why the task keeps one.
            DeviceUtils.getCityAndCountry(activity);
            e.printStackTrace();
        }

        return null;
    }

}
