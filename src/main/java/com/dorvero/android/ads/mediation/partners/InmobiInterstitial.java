/*
 * Adapts the InMobi interstitial SDK to the VMAX custom-ad contract. loadAd checks the server
 * parameters and initialises the SDK once per process through the shared
 * Constants.isInmobiSDKInitialised flag. It then applies any targeting found in the mediation
 * parameters and creates and loads an InMobiInterstitial with this object as its listener. A
 * CountDownTimer reports failure 1004 if no load callback arrives in time, and the load-succeeded,
 * load-failed and display-failed callbacks cancel it. showAd shows only a ready ad, and the
 * display, dismiss and interaction callbacks are forwarded to the VMAX listener.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class InmobiInterstitial extends VmaxCustomAd implements InMobiInterstitial.InterstitialAdListener2 {
    /**
     * Filled only when the mediation map carries "vmaxAdPartner"; it receives the partner name and
     * the InMobi SDK version.
     */
    private VmaxAdPartner adPartner;
    /**
     * Gates only the parameter and show logs; the callback logs below are written regardless.
     */
    public boolean LOGS_ENABLED = true;
    /**
     * Set at the start of loadAd; every callback null-checks it before forwarding, so events
     * arriving before loadAd are dropped.
     */
    VmaxCustomAdListener adListener;
    private InMobiInterstitial interstitialAd;
    /**
     * Recreated on each successful load() call and cancelled by the load and display-failure
     * callbacks.
     */
    private CountDownTimer countDownTimer;
    /**
     * With the 10-second tick interval, a 30000 ms timer ticks roughly twice before onFinish, and
     * onTick does nothing.
     */
    private int timeoutMillis = 30000;

    @Override
    public void loadAd(Context context, VmaxCustomAdListener adListener, Map<String, Object> mapMediationParams, Map<String, Object> mapServerParams) {
        // Runs on every load, before any parameter is checked.
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        try {
            this.adListener = adListener;
            // Both keys are required; if either is missing the else branch reports 1009. A key
            // present with a null value makes toString below throw, and the outer catch reports
            // 1012.
            boolean isMandatoryParamPassed = ((mapServerParams.containsKey("accountid")) && mapServerParams.containsKey("placementid")) ? true : false;
            if (isMandatoryParamPassed) {
                String placementID = mapServerParams.get("placementid").toString();
                String accountID = mapServerParams.get("accountid").toString();
                // The context is cast to Activity, so a non-Activity context throws
                // ClassCastException, reported as 1012. The flag is set only after init returns,
                // so a failed init is retried on the next load.
                if (!Constants.isInmobiSDKInitialised) {
                    InMobiSdk.init((Activity) context, accountID);
                    Constants.isInmobiSDKInitialised = true;
                    Log.i("vmax", "inmobi initialised");
                }

                if (mapMediationParams != null) {
                    if (mapMediationParams.containsKey("vmaxAdPartner")) {
                        adPartner = (VmaxAdPartner) mapMediationParams.get("vmaxAdPartner");
                        adPartner.setPartnerName("Inmobi");
                        String inmobiSDKVersion = InMobiSdk.getVersion();
                        adPartner.setPartnerSDKVersion(inmobiSDKVersion);
                    }

                    if (mapMediationParams.containsKey("location")) {
                        if (LOGS_ENABLED)
                            Log.i("vmax", "location : " + (Location) mapMediationParams.get("location"));
                        InMobiSdk.setLocation((Location) mapMediationParams.get("location"));

                    }

                    // Matching ignores case, so "MALE" and "Male" both select MALE.
                    if (mapMediationParams.containsKey("gender")) {
                        if (LOGS_ENABLED)
                            Log.i("vmax", "Gender : " + mapMediationParams.get("gender").toString());
                        // Gender values other than male or female, "unknown" among them, leave the
                        // SDK gender unchanged: Gender has no constant for "unknown".
                        if(mapMediationParams.get("gender").toString().equalsIgnoreCase("male")){
                            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
                        }else if(mapMediationParams.get("gender").toString().equalsIgnoreCase("female")){
                            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
                        }

                    }
                    if (mapMediationParams.containsKey("age")) {
                        if (LOGS_ENABLED)
                            Log.i("vmax", "age : " + mapMediationParams.get("age").toString());
                        // The age string is passed through Utility.fetchAgeConstants, and its int
                        // result goes straight to setAge.
                        int age = Utility.fetchAgeConstants(mapMediationParams.get("age").toString());
                        InMobiSdk.setAge(age);
                    }
                    if (mapMediationParams.containsKey("language")) {
                        if (LOGS_ENABLED)
                            Log.i("vmax", "language : " + mapMediationParams.get("language").toString());
                        InMobiSdk.setLanguage(mapMediationParams.get("language").toString());
                    }
                    if (mapMediationParams.containsKey("keyword")) {
                        if (LOGS_ENABLED)
                            Log.i("vmax", "keyword : " + (String) mapMediationParams.get("keyword"));
                        // The keyword value is cast to String; any other type throws
                        // ClassCastException, reported as 1012 by the outer catch.
                        InMobiSdk.setInterests((String) mapMediationParams.get("keyword"));
                    }
                }

                // Any exception in this block is reported as 1013, not only a bad placement id.
                // For example, placementid "abc" makes Long.parseLong throw NumberFormatException.
                try {
                    Map<String, String> extras = new HashMap<>();
                    // These extras tag the InMobi request with the mediation source and adapter
                    // version.
                    extras.put("tp", "c_vmax");
                    extras.put("tp-ver", "A-AN-3.7.8");

                    // Passing this as the listener routes every InMobi callback below into this
                    // object.
                    interstitialAd = new InMobiInterstitial((Activity) context, Long.parseLong(placementID), this);

                    interstitialAd.setExtras(extras);
                    interstitialAd.load();

                    // Reports a failure if no load callback arrives before the timeout
                    countDownTimer = new CountDownTimer(timeoutMillis, 10 * 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        // Fires only if none of the cancelling callbacks ran within timeoutMillis.
                        public void onFinish() {
                            if (InmobiInterstitial.this.adListener != null)
                                InmobiInterstitial.this.adListener.onAdFailed("1004", "InMobi Interstitial ad not loaded");
                        }
                    };
                    countDownTimer.start();


                } catch (Exception ex) {
                    Log.i("vmax", "Placement id is not properly configured");
                    if (adListener != null)
                        adListener.onAdFailed("1013", "InmobiInterstitial Placement id is not properly configured");
                }
            } else {
                // Reached when the server map lacks accountid or placementid.
                if (adListener != null)
                    adListener.onAdFailed("1009", "InmobiInterstitial Mandatory parameters missing");
            }
        } catch (Exception ex) {
            // Catches failures before the inner try, such as cast errors, missing values or SDK
            // init errors.
            if (adListener != null)
                adListener.onAdFailed("1012", "InmobiInterstitial " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * The lifecycle hooks are no-ops; the InMobi ad holds no state that this adapter pauses or
     * resumes.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    public void showAd() {
        try {
            // If the ad is missing or not ready, nothing is shown and no callback is sent to the
            // listener.
            if (interstitialAd != null && interstitialAd.isReady()) {
                if (LOGS_ENABLED)
                    Log.i("vmax", "Inmobi Interstitial showing ad ");
                interstitialAd.show();
            }
        } catch (Exception ex) {
            // An exception from show() uses 1010, the same code as onAdDisplayFailed.
            if (adListener != null)
                adListener.onAdFailed("1010", "InmobiInterstitial " + ex.getMessage());
        }

    }

    @Override
    public void onInvalidate() {
        try {
            /** Release any resources reserved in loadAd(). */
            Log.i("vmax", "Inmobi Interstitial onInvalidate");
            // Only the ad reference is dropped; the listener and timer are left as they are.
            interstitialAd = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reward actions are not forwarded to the VMAX listener.
     */
    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial ad) {
        // The timer is cancelled here too, so a display failure is not followed by a timeout
        // failure.
        if (countDownTimer != null)
            countDownTimer.cancel();
        Log.i("vmax", "Inmobi Interstitial onAdDisplayFailed");
        if (adListener != null)
            adListener.onAdFailed("1010", "InmobiInterstitial onAdDisplayFailed");
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial ad) {
        Log.i("vmax", "Inmobi Interstitial onAdWillDisplay");
    }

    /**
     * Only logs; the VMAX listener hears of a load only from onAdLoadSucceeded.
     */
    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        Log.i("vmax", "Inmobi Interstitial onAdReceived");
    }


    @Override
    public void onAdDisplayed(InMobiInterstitial ad) {
        // InMobi's display event is the point at which VMAX is told the ad was shown.
        Log.i("vmax", "Inmobi Interstitial onAdDisplayed");
        if (adListener != null)
            adListener.onAdShown();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        Log.i("vmax", "Inmobi Interstitial onAdDismissed");
        if (adListener != null)
            adListener.onAdDismissed();
    }

    /**
     * Any InMobi interaction is reported to VMAX as a click.
     */
    @Override
    public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
        Log.i("vmax", "Inmobi Interstitial onAdInteraction");
        if (adListener != null)
            adListener.onAdClicked();
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad) {
        // The timer is cancelled before the readiness check, so when isReady is false neither
        // onAdLoaded nor onAdFailed is sent.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (ad.isReady()) {
            Log.i("vmax", "Inmobi Interstitial loaded");
            if (adListener != null)
                adListener.onAdLoaded();
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        try {
            if (countDownTimer != null)
                countDownTimer.cancel();
            // A null status or a null listener takes the else branch; with a null status and a
            // listener present, 1012 "Unknown error" is reported.
            if (adListener != null && status != null) {
                Log.i("vmax", "Inmobi Interstitial onAdLoadFailed :" + status.getMessage());

                // Maps the InMobi status code position to a VMAX error code
                if (status.getStatusCode().ordinal() == 0) {
                    adListener.onAdFailed("1012", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 1) {
                    adListener.onAdFailed("1008", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 2) {
                    adListener.onAdFailed("1001", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 3) {
                    adListener.onAdFailed("1013", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 4) {
                    adListener.onAdFailed("1002", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 5) {
                    adListener.onAdFailed("1004", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 6) {
                    adListener.onAdFailed("1012", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 7) {
                    adListener.onAdFailed("1005", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 8) {
                    adListener.onAdFailed("1002", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 9) {
                    adListener.onAdFailed("1002", "InmobiInterstitial " + status.getStatusCode().toString());
                } else if (status.getStatusCode().ordinal() == 10) {
                    adListener.onAdFailed("1014", "InmobiInterstitial " + status.getStatusCode().toString());
                } else {
                    adListener.onAdFailed("1012", "InmobiInterstitial " + status.getStatusCode().toString());
                }

            } else {
                // This log is also written when only the listener is null, even though a status
                // was given.
                Log.i("vmax", "Inmobi Interstitial onAdLoadFailed :No Ad in inventory");
                if (adListener != null)
                    adListener.onAdFailed("1012", "InmobiInterstitial Unknown error");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Leaving the application is not forwarded to the VMAX listener.
     */
    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

    }
}
