// Stand-in for Google Play services' helper that turns a finished call into a task (not served):
// done with no result on success, failed with the status's exception otherwise.
package com.google.android.gms.common.internal;

import com.google.android.gms.b.e;
import com.google.android.gms.b.h;
import com.google.android.gms.common.api.Status;

public final class ag {

    private ag() {
    }

    public static e<Void> a(Status status) {
        if (status.b()) {
            return h.a((Void) null);
        }
        return h.a(z.a(status));
    }
}
