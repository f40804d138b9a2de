package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitLoginResult;

/**
 * Stand-in for the phone-number login kit's login screen (not served). It verifies no number
 * itself: it logs in with the number the run supplied (accountkit.a_2.setPhoneNumber) and
 * returns the result under "account_kit_log_in_result"; a phone login needs its configuration,
 * and without one the login counts as cancelled.
 */
public class AccountKitActivity extends Activity {

    /** Response types. */
    public enum a_2 {
        TOKEN, CODE
    }

    /** Extra that carries the configuration. */
    public static final String m = "AccountKitConfiguration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(m);
        // Any login type other than PHONE also counts as cancelled, though the kit's screen can
        // log in by email as well.
        AccountKitLoginResult result = configuration != null && configuration.loginType == s.PHONE
                ? AccountKitLoginResult.logIn(configuration.responseType == a_2.TOKEN)
                : AccountKitLoginResult.cancelled();
        setResult(result.d() ? RESULT_CANCELED : RESULT_OK,
                new Intent().putExtra("account_kit_log_in_result", result));
        finish();
    }
}
