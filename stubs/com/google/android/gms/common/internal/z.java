// Stand-in for Google Play services' helper that turns a status into its exception (not served).
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.b_2;

public final class z {

    private z() {
    }

    public static b_2 a(Status status) {
        return new b_2(status);
    }
}
