package com.h.a.a;

/** Stand-in for the missed-call verification SDK's listener (not served). */
public interface f {
    /** No call can be placed: the app verifies the number by its own OTP SMS instead. */
    void onOtpRequired();

    void onVerificationSuccess();

    void onVerificationFailed();
}
