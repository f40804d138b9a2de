package com.google.android.gms.iid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the instance-id registration helper (part of the Play services stand-in, see
 * InstanceID). There is no push service to ask, so {@link #a(Bundle, KeyPair)} answers the
 * registration itself: the token is the sender id and a digest of the app, the subtype and the
 * instance's public key, so one instance always gets the same token for one sender.
 */
public class n {

    private final Context context;

    n(Context context) {
        this.context = context;
    }

    /** Registers with the given options and key pair; returns the reply intent. */
    public Intent a(Bundle options, KeyPair keyPair) {
        Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        String sender = options.getString("sender");
        if (sender == null || sender.isEmpty()) {
            reply.putExtra("error", "INVALID_SENDER");
            return reply;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(options.getString("subtype")).getBytes(StandardCharsets.UTF_8));
            digest.update(keyPair.getPublic().getEncoded());
            String id = Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            reply.putExtra("registration_id", sender + ":" + id);
        } catch (NoSuchAlgorithmException ex) {
            reply.putExtra("error", "SERVICE_NOT_AVAILABLE");
        }
        return reply;
    }

    /** The token of a reply intent, or null when there is no reply or it carries an error. */
    public static String a(Intent reply) {
        if (reply == null || reply.hasExtra("error")) {
            return null;
        }
        return reply.getStringExtra("registration_id");
    }
}
