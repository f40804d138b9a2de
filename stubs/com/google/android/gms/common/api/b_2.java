// Stand-in for Google Play services' failed-call exception (not served), carrying the status.
package com.google.android.gms.common.api;

public class b_2 extends Exception {

    public final Status status;

    public b_2(Status status) {
        super(status.code + ": failed");
        this.status = status;
    }
}
