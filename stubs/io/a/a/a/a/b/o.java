package io.a.a.a.a.b;

import android.content.Context;

import io.a.a.a.i;

import java.util.Collection;

/**
 * Stand-in for the crash-reporting framework's installation identifier (not served): the app id
 * and install id the framework reports under.
 */
public class o {
    final Context context;
    final String appIdentifier;
    final String installIdentifier;
    final Collection<i> kits;

    public o(Context context, String appIdentifier, String installIdentifier, Collection<i> kits) {
        this.context = context;
        this.appIdentifier = appIdentifier;
        this.installIdentifier = installIdentifier;
        this.kits = kits;
    }
}
