/*
 * Reads facts about the device: build model and maker, status bar height, operator name,
 * identifiers, and city and country. The identifier getters check the permission first, so a
 * denied permission gives the Android id rather than an error. The location lookup stores its
 * answer in CINE_PREFS and returns the stored values whenever a fresh lookup cannot be made. The
 * class keeps no state of its own.
 */
package com.solnoto.chillx.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device: model, maker, operator, identifiers, status bar and where it is.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When the system returns no telephony service, the name is the empty string.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getAndroidId(android.content.ContentResolver resolver) {
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id where the platform still gives it to the app, else the Android id (also when
     * the phone-state permission is missing).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // A denied phone-state permission goes straight to the Android id without touching the
        // telephony service.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getAndroidId(context.getContentResolver());
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This call can throw SecurityException, which is caught below; a null id also falls
            // through to the Android id.
            String id = manager.getDeviceId();
            if (id != null) {
                return id;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return getAndroidId(context.getContentResolver());
    }

    /** The advertising id the ads use: the Android id, the one identifier the app can read. */
    public static String getAdvertisingId(Context context) {
        return getAndroidId(context.getContentResolver());
    }

    /**
     * City first, country second. Looked up from the last known location when the app may read
     * it, and kept in CINE_PREFS ("city", "country"); otherwise the kept values, "" when none.
     */
    @SuppressLint("MissingPermission")
    public static String[] getCityAndCountry(Context context) {
        // The stored values are read first, so they become the result whenever the permission, the
        // Geocoder, a last location or an address is missing.
        SharedPreferences prefs = context.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        String city = prefs.getString("city", "");
        String country = prefs.getString("country", "");
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && Geocoder.isPresent()) {
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only the network provider's cached fix is used and no new location is requested,
                // so a null here leaves the stored values.
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    // Locale.ENGLISH returns the names in English. getFromLocation can do network
                    // I/O and block, and its IOException is caught below.
                    List<Address> addresses = new Geocoder(context, Locale.ENGLISH)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // Each part is replaced on its own. Stored "Paris"/"France" plus an
                        // address with no locality and country "Spain" gives "Paris"/"Spain".
                        if (address.getLocality() != null) {
                            city = address.getLocality();
                        }
                        if (address.getCountryName() != null) {
                            country = address.getCountryName();
                        }
                        // commit writes synchronously, so the stored pair is saved before the
                        // method returns.
                        prefs.edit().putString("city", city).putString("country", country).commit();
                    }
                }
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return new String[]{city, country};
    }
}
