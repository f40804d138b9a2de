package com.google.android.gms.iid;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.KeyPair;

/**
 * Stand-in for Google Play services' instance-id client (not served by any registry). Keeps the
 * short member names that RegistrationIntentService uses: a = the token store, b = the
 * registration helper, f = the app version, and per instance c = key pair, d = subtype,
 * e = key creation time. Tokens are made on this device by {@link n}; nothing is sent anywhere.
 */
public class InstanceID {

    public static InstanceIDStore a;
    public static n b;
    public static String f;

    public KeyPair c;
    public String d = "";
    public long e;

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            a = new InstanceIDStore(app);
            b = new n(app);
            try {
                f = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException ex) {
                f = "0";
            }
            instance = new InstanceID();
        }
        return instance;
    }
}
