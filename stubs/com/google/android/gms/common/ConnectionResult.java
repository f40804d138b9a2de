package com.google.android.gms.common;

/**
 * Stand-in for the Play services connection result codes (not served).
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
