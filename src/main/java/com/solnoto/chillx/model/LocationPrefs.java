/*
 * Serializable holder for a user's location: map coordinates, postal address parts, and network
 * fields such as isp and org. Only latitude and longitude are persisted, and each setter writes
 * its value to the private CINE_PREFS preferences.
 */
package com.solnoto.chillx.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnoto.chillx.app.ChillX;

import java.io.Serializable;

public final class LocationPrefs implements Serializable {
    public float latitude;
    public float longitude;
    public String name;
    public String email;
    public String address;
    public String landmark;
    public String street;
    public String district;
    public String apartment;
    public String city;
    public String zip;
    public String state;
    public String country;
    public String countryCode;
    public String region;
    public String regionName;
    public String timezone;
    public String isp;
    public String org;
    public String as;
    public String query;
    public String status;

    public ChillX app;

    /**
     * The constructor is package-private, so only code in this package can create an instance with
     * its app reference.
     */
    LocationPrefs(ChillX cineCalc) {
        app = cineCalc;
    }

    public String pin;

    public final void setLatitude(Float marker) {
        // Unboxing a null marker throws NullPointerException before anything is saved.
        latitude = marker;
        app.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("lat", latitude);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public final void setLongitude(Float marker) {
        longitude = marker;
        app.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("lon", longitude);
        editor.commit();
    }
}
