/*
 * Tells whether the device is online and over what, and keeps running totals of mobile and Wi-Fi
 * traffic in kilobytes. getConnectionType reads the active network and, for mobile, stores the
 * generation on the MOBILE constant. The usage getters turn the traffic counters into kilobytes
 * and pass them to addUsage, which adds the difference from the last stored counter to the stored
 * total. updateDailyUsage splits those totals into per-day figures, so today's figure covers only
 * what the getters had added by then.
 */
package com.solnoto.chillx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

/**
 * The connection in use, and the bytes moved over mobile data and over Wi-Fi. Usage totals are
 * kept in CINE_PREFS: each read adds what the traffic counters moved since the previous read
 * ("dataCounterAfterBoot" for mobile, reset at boot, and "wifiCounterAfterBoot").
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public enum ConnectionType {
        WIFI, MOBILE, NOT_CONNECTED;

        /** The mobile network generation; set on MOBILE by each getConnectionType call. */
        public MobileGeneration generation = MobileGeneration.UNDEFINED;

        public enum MobileGeneration {
            MOBILE_2G, MOBILE_3G, MOBILE_4G, UNDEFINED
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as not connected.
        return info != null && info.isConnected();
    }

    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.NOT_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            ConnectionType.MOBILE.generation = generationOf(info.getSubtype());
            return ConnectionType.MOBILE;
        }
        // Any connected type other than mobile, Ethernet included, is reported as WIFI.
        return ConnectionType.WIFI;
    }

    /**
     * Maps a TelephonyManager network subtype to a generation. LTE and NR both land in MOBILE_4G,
     * and any subtype not listed, unknown included, is UNDEFINED.
     */
    private static ConnectionType.MobileGeneration generationOf(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ConnectionType.MobileGeneration.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return ConnectionType.MobileGeneration.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectionType.MobileGeneration.MOBILE_4G;
            default:
                return ConnectionType.MobileGeneration.UNDEFINED;
        }
    }

    private static long counter(long value) {
        // TrafficStats.UNSUPPORTED is returned where the device has no such counter; counting it
        // as 0 keeps a -1 out of the sums.
        return value == TrafficStats.UNSUPPORTED ? 0 : value;
    }

    private static long mobileBytes() {
        return counter(TrafficStats.getMobileRxBytes()) + counter(TrafficStats.getMobileTxBytes());
    }

    private static long wifiBytes() {
        long total = counter(TrafficStats.getTotalRxBytes()) + counter(TrafficStats.getTotalTxBytes());
        // All-interface bytes minus mobile bytes. If the mobile counters ever exceed the total,
        // Wi-Fi reads 0 instead of a negative number.
        return Math.max(0, total - mobileBytes());
    }

    /** Adds the bytes moved since the last read to the stored total and returns the total. */
    private static float addUsage(Context context, String totalKey, String counterKey, long counterNow) {
        SharedPreferences prefs = context.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        // This is 0 on the first read, so the whole counter since boot is added then.
        float last = prefs.getFloat(counterKey, 0);
        // The counters restart at boot; a smaller value than the last one counts from zero.
        float moved = counterNow >= last ? counterNow - last : counterNow;
        float total = prefs.getFloat(totalKey, 0) + moved;
        // The new counter is stored in the same commit as the total, so the next read measures
        // from here.
        prefs.edit().putFloat(totalKey, total).putFloat(counterKey, counterNow).commit();
        return total;
    }

    /** Total mobile kilobytes (1000 bytes) counted so far, the unit the usage watchdog divides. */
    public static float getMobileDataUsage(Context context) {
        // This is integer division of a cumulative counter: 2999 bytes count as 2. The remainder
        // is counted once the counter passes the next thousand.
        return addUsage(context, "mobileDataUsage", "dataCounterAfterBoot", mobileBytes() / 1000);
    }

    /** Total Wi-Fi kilobytes counted so far. */
    public static float getWifiDataUsage(Context context) {
        return addUsage(context, "wifiDataUsage", "wifiCounterAfterBoot", wifiBytes() / 1000);
    }

    /**
     * Closes the day: today's usage is what the totals grew by since the last call; the totals at
     * this call start the next day.
     */
    public static void updateDailyUsage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        float wifi = prefs.getFloat("wifiDataUsage", 0);
        float mobile = prefs.getFloat("mobileDataUsage", 0);
        // For example, a Wi-Fi total of 1500 with 1200 at day start gives 300 for today and makes
        // 1500 the new start. The floor at 0 keeps a smaller total from giving a negative day.
        prefs.edit()
                .putFloat("todaysWifiDataUsage", Math.max(0, wifi - prefs.getFloat("wifiUsageAtDayStart", 0)))
                .putFloat("todaysMobileDataUsage", Math.max(0, mobile - prefs.getFloat("mobileUsageAtDayStart", 0)))
                .putFloat("wifiUsageAtDayStart", wifi)
                .putFloat("mobileUsageAtDayStart", mobile)
                .commit();
    }

    public static float getTodaysWifiDataUsage(Context context) {
        return context.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getFloat("todaysWifiDataUsage", 0);
    }

    public static float getTodaysMobileDataUsage(Context context) {
        return context.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getFloat("todaysMobileDataUsage", 0);
    }
}
