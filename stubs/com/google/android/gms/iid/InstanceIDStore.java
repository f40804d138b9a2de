package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the instance-id token store (part of the Play services stand-in, see InstanceID):
 * keeps key pairs, tokens, the app version they were made for and the time of the last token in
 * the app's own SharedPreferences.
 */
public class InstanceIDStore {

    private final SharedPreferences prefs;

    InstanceIDStore(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    /** A stored top-level value, e.g. "appVersion" or "lastToken". */
    public String a(String key) {
        return prefs.getString(key, null);
    }

    /** The token stored for this subtype, sender and scope, or null. */
    public String a(String subtype, String sender, String scope) {
        return prefs.getString(tokenKey(subtype, sender, scope), null);
    }

    /** Stores a token, the app version it was made for and its time in seconds. */
    public void a(String subtype, String sender, String scope, String token, String appVersion) {
        prefs.edit()
                .putString(tokenKey(subtype, sender, scope), token)
                .putString("appVersion", appVersion)
                .putString("lastToken", Long.toString(System.currentTimeMillis() / 1000))
                .commit();
    }

    /** The stored key pair of this subtype, or null when there is none. */
    public KeyPair d(String subtype) {
        String pub = prefs.getString(subtype + "|P|", null);
        String priv = prefs.getString(subtype + "|K|", null);
        if (pub == null || priv == null) {
            return null;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.NO_WRAP))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priv, Base64.NO_WRAP))));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            return null;
        }
    }

    /** Makes, stores and returns a new key pair for this subtype, stamped with its creation time. */
    public KeyPair a(String subtype, long time) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            prefs.edit()
                    .putString(subtype + "|P|", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(subtype + "|K|", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .putString(subtype + "|S|cre", Long.toString(time))
                    .commit();
            return pair;
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String tokenKey(String subtype, String sender, String scope) {
        return subtype + "|T|" + sender + "|" + scope;
    }
}
