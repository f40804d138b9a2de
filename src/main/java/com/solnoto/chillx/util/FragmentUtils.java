/*
 * Adds three shorter-named look-ups to those inherited from ActivityUtils. appOf reuses getApp, so
 * it shares that cast and its need for an attached fragment.
 */
package com.solnoto.chillx.util;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solnoto.chillx.app.ChillX;

/**
 * The same look-ups as {@link ActivityUtils}, with the names the player and details screens use.
 */
public final class FragmentUtils extends ActivityUtils {

    private FragmentUtils() {
    }

    public static FragmentActivity activityOf(Fragment fragment) {
        return fragment.getActivity();
    }

    public static ChillX appOf(Fragment fragment) {
        return getApp(fragment);
    }

    public static Resources resourcesOf(Fragment fragment) {
        return fragment.getResources();
    }
}
