/*
 * Caches app settings in fields backed by the private "CINE_PREFS" SharedPreferences file, with
 * one key per setting. Each setter stores the field and writes the key with a synchronous commit,
 * and most of them also raise settingsChanged so other code can tell the user edited something.
 * Each getter reads its key lazily. It treats the field's default value (false, 0, null or -1) as
 * not yet loaded and goes back to preferences, so a cached non-default value is kept while a
 * default value is re-read on every call.
 */
package com.solnoto.chillx.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.LanguageFragment;

public final class Settings2 {
    /**
     * Opened in the constructor and used by every getter and setter, so it is non-null from
     * construction on.
     */
    public SharedPreferences preferences;

    public boolean sizeLimitChanged;
    /**
     * Cached copies of the four size-limit choices, public so callers read them directly; their
     * setters write keys with the mixed capitalisation shown, and nothing in this class reads
     * those keys back into the fields.
     */
    public boolean fiveHundredMbLimitSelected;
    public boolean oneGbLimitSelected;
    public boolean twoGbLimitSelected;
    public boolean threeGbLimitSelected;
    /**
     * Raised by most setters and never cleared inside this class, so whoever reacts to it has to
     * reset it.
     */
    public boolean settingsChanged;
    /**
     * The clear-history choice as last read from "clear_history" by the settings upload.
     */
    public boolean clearHistory;

    private StreamingQuality streamingQuality;
    private boolean downloadUsingWifi, streamUsingWifi, downloadUsingDatapack, streamUsingDatapack, dataUsageAlert, threeGbDataUsage;
    private boolean twoGbDataUsage, oneGbDataUsage, chillxAccount, autoUpdateApp;
    /**
     * Package-private so classes in the same package can set or read these caches directly; the
     * getters here treat null, false and -1 as not loaded.
     */
    String languageCode;
    boolean fbAccount, googleAccount;
    private int receiveNotificationType, seekBarProgress;
    int selectedLanguage = -1;

    /**
     * Writes only the preference, not the clearHistory field; settingsChanged is raised when
     * turning it on, but turning it off leaves the flag as it was.
     */
    public final void setClearHistory(boolean clearHistory) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("clear_history", clearHistory);
        editor.commit();
        if (clearHistory) {
            settingsChanged = true;
        }
    }

    public final void setAutoUpdateApp(boolean autoUpdateApp) {
        this.autoUpdateApp = autoUpdateApp;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_update_app", autoUpdateApp);
        // commit() writes synchronously on the calling thread and returns only after storage is
        // updated, unlike apply().
        editor.commit();
        settingsChanged = true;
    }

    /**
     * Defaults to true when the key is absent; a cached false triggers a fresh read on each call,
     * so a false stored in preferences is read every time.
     */
    public final boolean isAutoUpdateApp() {
        if (!autoUpdateApp) {
            autoUpdateApp = preferences.getBoolean("auto_update_app", true);
        }
        return autoUpdateApp;
    }

    /**
     * Persists the flag but does not mark settingsChanged.
     */
    public final void setChillxAccount(boolean chillxAccount) {
        this.chillxAccount = chillxAccount;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("chillx_account", chillxAccount);
        editor.commit();
    }

    public final boolean isChillxAccount() {
        if (!chillxAccount) {
            chillxAccount = preferences.getBoolean("chillx_account", false);
        }
        return chillxAccount;
    }

    /**
     * Reads "fb_account" and "google_account" with a default of false; this class has no setter
     * for them, so values come from preferences or from the package-private fields.
     */
    public final boolean isFbAccount() {
        if (!fbAccount) {
            fbAccount = preferences.getBoolean("fb_account", false);
        }
        return fbAccount;
    }

    public final boolean isGoogleAccount() {
        if (!googleAccount) {
            googleAccount = preferences.getBoolean("google_account", false);
        }
        return googleAccount;
    }

    /**
     * Only the preferences handle is set; every other cached field keeps its default until its
     * getter first reads storage.
     */
    public Settings2(ChillX context) {
        preferences = context.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
    }

    public final void setStreamingQuality(StreamingQuality streamingQuality) {
        this.streamingQuality = streamingQuality;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("streaming_quality", streamingQuality.ordinal());
        editor.commit();
        settingsChanged = true;
    }

    public final StreamingQuality getStreamingQuality() {
        if (streamingQuality == null) {
            // Example: a stored 2 yields Medium, and with no key the default ordinal 0 yields
            // Auto; the null check then keeps the result cached.
            streamingQuality = StreamingQuality.values()[preferences.getInt("streaming_quality", StreamingQuality.Auto.ordinal())];
        }
        return streamingQuality;
    }

    /**
     * Persisted by ordinal, so the constants must keep their order: Auto=0, High=1, Medium=2,
     * Low=3, TvHD=4.
     */
    public enum StreamingQuality {
        Auto, High, Medium, Low, TvHD;
    }

    public final void setDownloadUsingWifi(boolean downloadUsingWifi) {
        this.downloadUsingWifi = downloadUsingWifi;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("download_using_wifi", downloadUsingWifi);
        editor.commit();
        settingsChanged = true;
    }


    public final void setDownloadUsingDatapack(boolean downloadUsingDatapack) {
        this.downloadUsingDatapack = downloadUsingDatapack;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("download_using_datapack", downloadUsingDatapack);
        editor.commit();
        settingsChanged = true;
    }


    /**
     * This getter and the stream, data-alert and data-usage getters below default to true when the
     * key is absent, and they re-read preferences whenever the cached value is false.
     */
    public final boolean isDownloadUsingWifi() {
        if (!downloadUsingWifi) {
            downloadUsingWifi = preferences.getBoolean("download_using_wifi", true);
        }
        return downloadUsingWifi;
    }

    public final boolean isDownloadUsingDatapack() {
        if (!downloadUsingDatapack) {
            downloadUsingDatapack = preferences.getBoolean("download_using_datapack", true);
        }
        return downloadUsingDatapack;
    }

    public final void setStreamUsingWifi(boolean streamUsingWifi) {
        this.streamUsingWifi = streamUsingWifi;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("stream_using_wifi", streamUsingWifi);
        editor.commit();
        settingsChanged = true;
    }

    public final boolean isStreamUsingWifi() {
        if (!streamUsingWifi) {
            streamUsingWifi = preferences.getBoolean("stream_using_wifi", true);
        }
        return streamUsingWifi;
    }

    public final void setStreamUsingDatapack(boolean streamUsingDatapack) {
        this.streamUsingDatapack = streamUsingDatapack;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("stream_using_datapack", streamUsingDatapack);
        editor.commit();
        settingsChanged = true;
    }

    public final boolean isStreamUsingDatapack() {
        if (!streamUsingDatapack) {
            streamUsingDatapack = preferences.getBoolean("stream_using_datapack", true);
        }
        return streamUsingDatapack;
    }

    public final void setDataUsageAlert(boolean dataUsageAlert) {
        this.dataUsageAlert = dataUsageAlert;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("data_usage_alert", dataUsageAlert);
        editor.commit();
        settingsChanged = true;
    }

    public final boolean isDataUsageAlert() {
        if (!dataUsageAlert) {
            dataUsageAlert = preferences.getBoolean("data_usage_alert", true);
        }
        return dataUsageAlert;
    }

    public final void setOneGbDataUsage(boolean oneGbDataUsage) {
        this.oneGbDataUsage = oneGbDataUsage;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("one_gb_data_usage", oneGbDataUsage);
        editor.commit();
        settingsChanged = true;
    }

    public final boolean isOneGbDataUsage() {
        if (!oneGbDataUsage) {
            oneGbDataUsage = preferences.getBoolean("one_gb_data_usage", true);
        }
        return oneGbDataUsage;
    }

    public final void setTwoGbDataUsage(boolean twoGbDataUsage) {
        this.twoGbDataUsage = twoGbDataUsage;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("two_gb_data_usage", twoGbDataUsage);
        editor.commit();
        settingsChanged = true;
    }

    public final boolean isTwoGbDataUsage() {
        if (!twoGbDataUsage) {
            twoGbDataUsage = preferences.getBoolean("two_gb_data_usage", true);
        }
        return twoGbDataUsage;
    }

    public final void setThreeGbDataUsage(boolean threeGbDataUsage) {
        this.threeGbDataUsage = threeGbDataUsage;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("three_gb_data_usage", threeGbDataUsage);
        editor.commit();
        settingsChanged = true;
    }

    public final boolean isThreeGbDataUsage() {
        if (!threeGbDataUsage) {
            threeGbDataUsage = preferences.getBoolean("three_gb_data_usage", true);
        }
        return threeGbDataUsage;
    }

    /**
     * Falls back to the code of LanguageFragment.Language.getDefault() when "select_lang" is
     * unset; once a non-null code is cached, the getter returns it without reading again.
     */
    public final String getLanguage() {
        if (languageCode == null) {
            languageCode = preferences.getString("select_lang", LanguageFragment.Language.getDefault().code);
        }
        return languageCode;
    }

    /**
     * Takes a one-based type such as TYPE_THREE and keeps it one-based in the field; example:
     * passing 3 caches 3 and stores 2.
     */
    public final void setReceiveNotificationType(int receiveNotificationType) {
        this.receiveNotificationType = receiveNotificationType;
        SharedPreferences.Editor editor = preferences.edit();
        // stored as a zero-based index into NotificationType.getTypes()
        editor.putInt("receive_notification_type", receiveNotificationType - 1);
        editor.commit();
        settingsChanged = true;
    }

    /**
     * Maps the stored index back through getTypes(). With no key, the default index TYPE_TWO - 1 =
     * 1 gives types[1] = 2, and a stored 3 gives TYPE_FOUR. A cached 0 means not yet loaded. A
     * stored index outside 0..3 would throw ArrayIndexOutOfBoundsException.
     */
    public final int getReceiveNotificationType() {
        if (receiveNotificationType == 0) {
            receiveNotificationType = NotificationType.getTypes()[preferences.getInt("receive_notification_type", NotificationType.TYPE_TWO - 1)];
        }
        return receiveNotificationType;
    }

    /**
     * Integer constants for the notification choice, with a table whose positions match the stored
     * index; getTypes returns a clone, so callers cannot alter the shared table.
     */
    public static final class NotificationType {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FOUR = 4;

        private static final int[] types = new int[] {TYPE_ONE,
                TYPE_TWO, TYPE_THREE, TYPE_FOUR};

        protected NotificationType() {
        }

        public static int[] getTypes() {
            return types.clone();
        }
    }

    public final void setSeekBarProgress(int seekBarProgress) {
        this.seekBarProgress = seekBarProgress;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ssekbar_progress", seekBarProgress);
        editor.commit();
        settingsChanged = true;
    }

    /**
     * A progress of 0 counts as not loaded, so a real 0 is re-read from "ssekbar_progress" on each
     * call; the default when unset is also 0.
     */
    public final int getSeekBarProgress() {
        if (seekBarProgress == 0) {
            seekBarProgress = preferences.getInt("ssekbar_progress", 0);
        }
        return seekBarProgress;
    }

    /**
     * These four limit setters persist the choice and update the public field, but unlike most
     * setters they leave settingsChanged untouched.
     */
    public final void setFiveHundredMbLimitSelected(boolean fiveHundredMbLimitSelected) {
        this.fiveHundredMbLimitSelected = fiveHundredMbLimitSelected;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("fiveHundredMbLimitSelected", fiveHundredMbLimitSelected);
        editor.commit();
    }

    public final void setOneGbLimitSelected(boolean oneGbLimitSelected) {
        this.oneGbLimitSelected = oneGbLimitSelected;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("OneGbLimitSelected", oneGbLimitSelected);
        editor.commit();
    }

    public final void setTwoGbLimitSelected(boolean twoGbLimitSelected) {
        this.twoGbLimitSelected = twoGbLimitSelected;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TwoGbLimitSelected", twoGbLimitSelected);
        editor.commit();
    }

    public final void setThreeGbLimitSelected(boolean threeGbLimitSelected) {
        this.threeGbLimitSelected = threeGbLimitSelected;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ThreeGbLimitSelected", threeGbLimitSelected);
        editor.commit();
    }

    /**
     * -1 marks not loaded; the default is the ordinal of LanguageFragment.Language.getDefault(),
     * so the stored value is an enum position and depends on that enum's order.
     */
    public final int getSelectedLanguage() {
        if (selectedLanguage == -1) {
            selectedLanguage = preferences.getInt("selectedLanguage", LanguageFragment.Language.getDefault().ordinal());
        }
        return selectedLanguage;
    }
}
