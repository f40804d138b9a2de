// Stand-in for Google Play services' call status (not served): code 0 is success.
package com.google.android.gms.common.api;

public final class Status {

    /** An internal error. */
    public static final Status c = new Status(8);

    public final int code;

    public Status(int code) {
        this.code = code;
    }

    /** True on success. */
    public final boolean b() {
        return code <= 0;
    }
}
