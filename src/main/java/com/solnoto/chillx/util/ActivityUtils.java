/*
 * Static look-ups from a fragment to its activity, the ChillX application and its resources, with
 * several names for each. Every ChillX getter goes through getApp, which casts the activity's
 * application. The Resources and string getters go straight to the fragment. The constructor is
 * protected so that FragmentUtils can extend the class.
 */
package com.solnoto.chillx.util;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solnoto.chillx.app.ChillX;

/**
 * What a fragment is attached to: its activity, the application and their resources. Every
 * getter needs the fragment to be attached.
 */
public class ActivityUtils {

    protected ActivityUtils() {
    }

    public static FragmentActivity findActivity(Fragment fragment) {
        return fragment.getActivity();
    }

    public static FragmentActivity getActivity(Fragment fragment) {
        return fragment.getActivity();
    }

    public static ChillX getApp(Fragment fragment) {
        // Before the fragment is attached, getActivity returns null and this throws
        // NullPointerException; the cast also requires the application class to be ChillX.
        return (ChillX) fragment.getActivity().getApplication();
    }

    public static ChillX getApplication(Fragment fragment) {
        return getApp(fragment);
    }

    public static ChillX findApplication(Fragment fragment) {
        return getApp(fragment);
    }

    public static ChillX getContext(Fragment fragment) {
        return getApp(fragment);
    }

    public static ChillX getAppContext(Fragment fragment) {
        return getApp(fragment);
    }

    public static ChillX getApplicationContext(Fragment fragment) {
        return getApp(fragment);
    }

    public static Resources getResources(Fragment fragment) {
        return fragment.getResources();
    }

    public static Resources findResources(Fragment fragment) {
        return fragment.getResources();
    }

    public static String getString(Fragment fragment, int resId) {
        return fragment.getString(resId);
    }
}
