/*
 * Robolectric tests drive the phone login from the login screen through the account kit's
 * activity, then check what follows: a user created and registered on the backend, an SMS code
 * read back, Home opened exactly once, and a return to a title's details. logInByPhone taps the
 * login button, builds the kit activity from the intent the screen started for a result, and hands
 * that activity's result back to the screen. logInFromSettingsByPhone first grants the SMS
 * permission and passes a phone number to the kit's a_2. The tests then poll with runUntil or
 * awaitRequest and inspect the app's UserPrefs singleton and the backend object's stored user.
 */
package com.solnoto.chillx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.PhoneLoginFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HexFormat;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Phone login and where the login screen goes on after it. */
public class PhoneLoginJobsTest extends AppTestBase {

    /** Taps the phone login button, lets the phone kit's screen verify the number and hands its answer back. */
    private void logInByPhone(Activity screen) {
        // The touch goes to the view found by this id, so a layout without it makes phoneButton
        // null and the dispatch throws.
        View phoneButton = screen.findViewById(R.id.loginRippleView);
        long now = SystemClock.uptimeMillis();
        // A real DOWN then UP pair at the same point (5, 5), 50 ms apart, goes through the view's
        // own touch handling instead of calling performClick.
        phoneButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        phoneButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advancing the main looper clock by 500 ms runs callbacks the tap posted with delays up
        // to that span, before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // If the tap started nothing for a result, kit is null and the next line fails with a
        // NullPointerException instead of an assertion message.
        ShadowActivity.IntentForResult kit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), kit.intent.getComponent().getClassName());
        // Only create() is run on the kit activity; the result code and result intent it set
        // during create are read from its shadow.
        Activity kitScreen = Robolectric.buildActivity(AccountKitActivity.class, kit.intent).create().get();
        // receiveResult matches the intent to the request and calls the login screen's
        // onActivityResult with the kit's answer.
        shadowOf(screen).receiveResult(kit.intent, shadowOf(kitScreen).getResultCode(), shadowOf(kitScreen).getResultIntent());
    }

    /** Opens the login screen from Settings and logs in with the phone number 9876543210. */
    private void logInFromSettingsByPhone(ChillX app) {
        // A granted shadow permission makes permission checks in the login see RECEIVE_SMS as
        // held.
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        // 9876543210 is the number the tests later expect to find in UserPrefs and on the backend.
        com.facebook.accountkit.a_2.setPhoneNumber(new PhoneNumber("91", "9876543210"));
        // setup() runs the whole start-up lifecycle through resume and visibility, so the login
        // button exists before the tap.
        Activity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("caller", "SettingsFragment")).setup().get();
        logInByPhone(screen);
    }

    /** A verified phone number makes a user on the server and registers it there as a phone login with that number. */
    @Test
    public void phoneLoginCreatesAndRegistersPhoneUser() throws Exception {
        final ChillX app = app();
        logInFromSettingsByPhone(app);

        // The registration id is only polled after the backend has seen the user-creation request.
        awaitRequest("V2_01_Get_UserIDCreation");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPrefs.getInstance(app).getRegistrationId() != null;
            }
        }));
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals("9876543210", prefs.getMobileNumber());
        assertTrue(prefs.isLoggedIn());
        long user = prefs.getUserId();
        // The id joins "phone-" with the numeric user id, so user 7 gives "phone-7".
        assertEquals("phone-" + user, prefs.getRegistrationId());
        assertEquals("Phone", backend.user(user).getString("RegType"));
        assertEquals("9876543210", backend.user(user).getString("Phone"));
        // started is polled, so Home may open after the registration id is already stored.
        assertTrue(runUntil(() -> started(HomeActivity.class) != null));
    }

    /** Asked to check the number by its own SMS, the login reads the code from the SMS that comes and accepts it. */
    @Test
    public void otpSmsCodeIsReadAndAccepted() throws Exception {
        final ChillX app = app();
        // The mobile number reaches the login as the detailsLoginMobileNo extra; no kit activity
        // is involved in this test.
        FragmentActivity screen = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("detailsLoginMobileNo", "9876543210").putExtra("caller", "SettingsFragment")).setup().get();
        ((PhoneLoginFragment) screen.getSupportFragmentManager().findFragmentByTag(PhoneLoginFragment.TAG)).onOtpRequired();

        // random_otp is read after onOtpRequired, so the text carries the code the fragment
        // stored; with a code of 1234 the text has 41 characters and 82 UTF-16BE bytes.
        byte[] text = ("OTP code for your ChillX registration " + UserPrefs.getInstance(app).getInt("random_otp"))
                .getBytes(StandardCharsets.UTF_16BE);
        // an SMS-DELIVER from AD-CHILLX in UCS-2
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(HexFormat.of().parseHex("000410D041626B884C329958000852107141000000"));
        // write(int) keeps only the low byte, so this length is only right while the text stays
        // under 256 bytes.
        pdu.write(text.length);
        pdu.write(text);
        // The raw PDU goes in the standard "pdus" extra of the SMS_RECEIVED broadcast, the form an
        // SMS receiver reads messages from.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));

        // The stored code being reset to -1 is what shows the code was matched and accepted.
        assertTrue(runUntil(() -> UserPrefs.getInstance(app).getInt("random_otp") == -1));
    }

    /** A login that first makes the user opens Home once, when the registration has answered, not also before it. */
    @Test
    public void firstPhoneLoginOpensHomeOnceAfterRegistering() throws Exception {
        final ChillX app = app();
        logInFromSettingsByPhone(app);

        final int[] homes = new int[1];
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call to started that returns a Home intent adds one to the count; the loop
                // ends at the first null, so every start recorded so far is counted.
                for (; started(HomeActivity.class) != null; homes[0]++) {
                }
                // Both must hold: Home has started at least once and the registration has
                // answered.
                return homes[0] > 0 && UserPrefs.getInstance(app).getRegistrationId() != null;
            }
        }));
        // The pause and idle give a second, late Home start time to be recorded before the final
        // count.
        Thread.sleep(500);
        AppRun.idle();
        for (; started(HomeActivity.class) != null; homes[0]++) {
        }
        // Exactly one Home start in total: a start before registration and another after it would
        // make this 2.
        assertEquals(1, homes[0]);
    }

    /** Asked to log in from a title's details (to buy it), the login goes back to those details. */
    @Test
    public void loginFromDetailsReturnsToTheTitle() throws Exception {
        ChillX app = app();
        // The user already exists on the server before login, so the flow is expected to send the
        // registration request awaited below.
        UserPrefs.getInstance(app).setUserId(createServerUser());
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        com.facebook.accountkit.a_2.setPhoneNumber(new PhoneNumber("91", "9123456780"));
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(101);
        // The "noMobileNo" value and the DetailsFragment caller mark a login asked from a title's
        // details, carrying the title as the record extra.
        final Activity screen = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("detailsLoginMobileNo", "noMobileNo").putExtra("caller", "DetailsFragment")
                .putExtra("record", record)).setup().get();
        logInByPhone(screen);

        awaitRequest("V2_02_Set_UserRegistration");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login screen finishing shows the flow has left it before the details intent
                // is checked.
                return screen.isFinishing();
            }
        }));
        Intent details = started(DetailsActivity.class);
        assertNotNull(details);
        // The record with file id 101 passes through the login unchanged into the details screen's
        // intent.
        assertEquals(101, ((MediaItem) details.getSerializableExtra("record")).getFileId());
    }
}
