package com.h.a.a.a;

import android.content.Context;

/**
 * Stand-in for the missed-call verification SDK's verifier (not served). Starting asks the client
 * for a verification call to the number; the code is the calling number's last digits (a_2).
 * When no call can be placed the listener is told to verify by OTP instead. A code checks against
 * the expected one.
 */
public final class h implements com.h.a.a.e {

    private final Context context;
    private final String phoneNumber;
    private final b_2 client;
    private final com.h.a.a.f listener;
    private final a_2 codeReader;
    private final String countryCode;
    private String expectedCode;

    public h(Context context, String phoneNumber, b_2 client, com.h.a.a.f listener, a_2 codeReader,
             String countryCode) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.client = client;
        this.listener = listener;
        this.codeReader = codeReader;
        this.countryCode = countryCode;
    }

    @Override
    public final void a() {
        String callingNumber = client.call(countryCode, phoneNumber);
        expectedCode = callingNumber != null ? codeReader.code(callingNumber) : null;
        if (expectedCode == null) {
            listener.onOtpRequired();
        }
    }

    @Override
    public final void a(String code) {
        if (expectedCode != null && expectedCode.equals(code)) {
            listener.onVerificationSuccess();
        } else {
            listener.onVerificationFailed();
        }
    }
}
