package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the phone-number login kit's login result (not served): a token or an
 * authorization code on success, else an error or a cancellation.
 */
public final class AccountKitLoginResult implements Parcelable {

    private final AccessToken accessToken;
    private final String authorizationCode;
    private final String error;
    private final boolean cancelled;

    AccountKitLoginResult(AccessToken accessToken, String authorizationCode, String error, boolean cancelled) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.error = error;
        this.cancelled = cancelled;
    }

    /** A login that verified the account's number; the response type picks token or code. */
    public static AccountKitLoginResult logIn(boolean token) {
        Account account = a_2.logIn();
        if (account == null) {
            return new AccountKitLoginResult(null, null, "No phone number to verify", false);
        }
        // The token and code are built from the number, e.g. country code 91 and number 9876543210
        // give "token-919876543210" or "code-919876543210", where the kit's come from its server
        // after the user confirms the number.
        String id = account.a.countryCode + account.a.number;
        return token ? new AccountKitLoginResult(new AccessToken(id, "token-" + id), null, null, false)
                : new AccountKitLoginResult(null, "code-" + id, null, false);
    }

    /** A login the user left. */
    public static AccountKitLoginResult cancelled() {
        return new AccountKitLoginResult(null, null, null, true);
    }

    /** The access token, or null. */
    public final AccessToken a() {
        return accessToken;
    }

    /** The authorization code, or null. */
    public final String b() {
        return authorizationCode;
    }

    /** The error, or null. */
    public final AccountKitError c() {
        return error != null ? new AccountKitError(error) : null;
    }

    /** True when the user cancelled. */
    public final boolean d() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken != null ? accessToken.a : null);
        out.writeString(accessToken != null ? accessToken.token : null);
        out.writeString(authorizationCode);
        out.writeString(error);
        out.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String id = in.readString();
            String token = in.readString();
            return new AccountKitLoginResult(id != null ? new AccessToken(id, token) : null, in.readString(),
                    in.readString(), in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
