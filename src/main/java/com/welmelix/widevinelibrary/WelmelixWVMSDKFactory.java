/*
 * Picks which WelmelixWVMSDK singleton a caller gets, based on the offline flag, the platform API
 * level and a WidevineSupportChecker result, or refuses with WelmelixDrmException.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.os.Build;

public class WelmelixWVMSDKFactory {

    private final static String TAG = "welmelix_wvm_factory";

    /**
     * Offline mode falls back to NcgSdkManager below API 21 or without Widevine. Streaming mode
     * needs API 19 and Widevine support, and otherwise throws WelmelixDrmException.
     */
    public static WelmelixWVMSDK getInstance(Context context, boolean isOffline) throws WelmelixDrmException {
        WelmelixWVMSDK wvm;
        if (isOffline) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                wvm = NcgSdkManager.getInstance();
            } else {
                WidevineSupportChecker go = new WidevineSupportChecker(context);
                // A new checker is built on each call, so Widevine support is checked again every
                // time getInstance runs.
                if (go.isWidevineSupported()) {
                    wvm = WidevineSdkManager.getInstance();
                } else {
                    wvm = NcgSdkManager.getInstance();
                }
            }
        } else {
            // For example, online mode on API 20 with Widevine support gets the WidevineSdkManager
            // instance. Offline mode on the same device gets the NcgSdkManager instance, because
            // 20 is below LOLLIPOP.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                throw new WelmelixDrmException("WideVine DRM is not available under version 19.");
            } else {
                WidevineSupportChecker go = new WidevineSupportChecker(context);
                if (go.isWidevineSupported()) {
                    wvm = WidevineSdkManager.getInstance();
                } else {
                    throw new WelmelixDrmException("This device is not available for WideVine DRM");
                }
            }
        }

        return wvm;
    }

}
