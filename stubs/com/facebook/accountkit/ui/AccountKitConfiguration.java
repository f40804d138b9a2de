package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.accountkit.PhoneNumber;

/**
 * Stand-in for the phone-number login kit's login configuration (not served), built with its
 * builder (a_2) and handed to the kit's screen. Only what the screen reads travels in the parcel:
 * login type, response type, default country and allowed countries.
 */
public final class AccountKitConfiguration implements Parcelable {

    /** Builder. */
    public static final class a_2 {
        /** Styling. */
        public UIManager a;
        /** Default country code. */
        public String b;
        /** Login type. */
        public s c;
        /** Response type. */
        public AccountKitActivity.a_2 d;
        /** Initial email. */
        public String e;
        /** Initial phone number. */
        public PhoneNumber f;
        /** Whether an SMS is sent at first. */
        public boolean g = true;
        /** Whether the phone's own number may be read. */
        public boolean h = true;
        /** Whether the SMS is read automatically. */
        public boolean i = true;
        /** Countries left out. */
        public String[] j;
        /** Whether the code may also be sent as a notification. */
        public boolean k = true;
        /** Countries allowed. */
        public String[] l;
        /** Theme, or -1. */
        public int m = -1;

        public a_2(s loginType, AccountKitActivity.a_2 responseType) {
            this.c = loginType;
            this.d = responseType;
        }
    }

    public final s loginType;
    public final AccountKitActivity.a_2 responseType;
    public final String defaultCountryCode;
    public final String[] smsWhitelist;

    public AccountKitConfiguration(UIManager uiManager, String defaultCountryCode, s loginType,
                                   AccountKitActivity.a_2 responseType, String initialEmail,
                                   PhoneNumber initialPhoneNumber, boolean initialSms, boolean readPhoneState,
                                   boolean receiveSms, String[] smsBlacklist, boolean notifications,
                                   String[] smsWhitelist, byte unused) {
        // Only these four arguments are kept; styling, initial email and number, the SMS,
        // phone-state and notification switches and the left-out countries are dropped, where the
        // kit's configuration holds them all and hands them to its screen.
        this.loginType = loginType;
        this.responseType = responseType;
        this.defaultCountryCode = defaultCountryCode;
        this.smsWhitelist = smsWhitelist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(loginType.name());
        out.writeString(responseType.name());
        out.writeString(defaultCountryCode);
        out.writeStringArray(smsWhitelist);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            s loginType = s.valueOf(in.readString());
            AccountKitActivity.a_2 responseType = AccountKitActivity.a_2.valueOf(in.readString());
            String country = in.readString();
            String[] whitelist = in.createStringArray();
            // A configuration read back from a parcel thus has no styling, email, number or
            // left-out countries and every switch on, whatever the sent one had.
            return new AccountKitConfiguration(null, country, loginType, responseType, null, null, true, true,
                    true, null, true, whitelist, (byte) 0);
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };
}
