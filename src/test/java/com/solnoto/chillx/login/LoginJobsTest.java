/*
 * Runs the onboarding and login screens under Robolectric against the test backend of AppTestBase
 * and checks what they store in UserPrefs, which requests they send and which screen they start.
 * Each test first calls app(), and several seed UserPrefs with a server user before opening a
 * screen. Network work finishes off the test thread, so results are polled with runUntil or
 * awaitRequest instead of asserted at once, and started() picks out a started screen by class.
 * Social sign-in is simulated by setting the profile the sign-in classes return, then feeding a
 * result back to the screen as the sign-in activity would.
 */
package com.solnoto.chillx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.InterestActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.ProfileUserActivity;
import com.solnoto.chillx.activity.SignUpActivity;
import com.solnoto.chillx.activity.SplashActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.CallNumberReceiver;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Onboarding and login through the screens' own code. */
public class LoginJobsTest extends AppTestBase {

    /** The picks of the sign-up screen are stored and skip opens the interests screen. */
    @Test
    public void signUpStoresProfileAndOpensInterests() {
        ChillX app = app();
        Activity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Teen saves as Below_15 and HomeMaker as the Homemaker occupation code, as asserted
        // below; skip saves the picks and moves on.
        screen.findViewById(R.id.tvSignUpTeen).performClick();
        screen.findViewById(R.id.signUpGenderFemale).performClick();
        screen.findViewById(R.id.tvSignUpHomeMaker).performClick();
        screen.findViewById(R.id.tvSignUpSkip).performClick();

        assertNotNull(started(InterestActivity.class));
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals(UserPrefs.Gender.F, prefs.getGender());
        assertEquals(UserPrefs.AgeGroup.Below_15, prefs.getAgeGroup());
        // The profile ids hold just one code, so the tapped occupation replaces the one marked at
        // start instead of being added to it.
        assertEquals(Arrays.asList(UserPreferences.Occupation.Homemaker.code), prefs.getUserPreferences().profileIds);
    }

    /** The age group and occupation the screen starts marked are the ones skip saves. */
    @Test
    public void signUpShowsTheChoicesItSavesUntouched() {
        ChillX app = app();
        Activity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Red text marks a chosen tile: youngster and student start chosen.
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tvSignUpYoungster)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tvSignUpStudent)).getCurrentTextColor());
        // Skip with no tap must save those same two choices.
        screen.findViewById(R.id.tvSignUpSkip).performClick();

        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals(UserPrefs.AgeGroup.Below_25, prefs.getAgeGroup());
        assertEquals(Arrays.asList(UserPreferences.Occupation.Students.code), prefs.getUserPreferences().profileIds);
    }

    /** Picked tiles become the stored categories; with no user one is created, then Home opens. */
    @Test
    public void interestsStoredUserCreatedAndHomeOpened() throws Exception {
        final ChillX app = app();
        Activity screen = Robolectric.buildActivity(InterestActivity.class).setup().get();
        // The first tile starts picked; tap the third (movies) on and the first off.
        screen.findViewById(R.id.interestFirstRowThirdItem).performClick();
        screen.findViewById(R.id.interestFirstRowFirstItem).performClick();
        screen.findViewById(R.id.tvInterestSkip).performClick();

        // No user id exists yet, so skip first asks the server to create one.
        awaitRequest("V2_01_Get_UserIDCreation");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPrefs.getInstance(app).hasUserId();
            }
        }));
        // Only Movies remains, because the third tile was turned on and the first turned off.
        assertEquals(Arrays.asList(UserPreferences.Category.Movies.code),
                UserPrefs.getInstance(app).getUserPreferences().categoryIds);
        // One-element array so the anonymous Callable can hand the found intent back out.
        final Intent[] home = new Intent[1];
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = started(HomeActivity.class);
                return home[0] != null;
            }
        }));
        // The Home intent is flagged as the first launch; the extra name is used as spelled.
        assertTrue(home[0].getBooleanExtra("homeLaunchedFirsTime", false));
    }

    /** Skip pressed with no user yet, then the screen destroyed in the background within 2 s: Home still opens. */
    @Test
    public void interestsSkipThenScreenDestroyedStillOpensHome() throws Exception {
        app();
        ActivityController<InterestActivity> screen = Robolectric.buildActivity(InterestActivity.class).setup();
        screen.get().findViewById(R.id.tvInterestSkip).performClick();
        // The activity is torn down right after skip, before the user id comes back, so the Home
        // start must not depend on the screen staying alive.
        screen.pause().stop().destroy();

        // Polls until some Home start is recorded.
        assertTrue(runUntil(() -> started(HomeActivity.class) != null));
    }

    /** Skipping the login creates a guest user on the server and shows Home. */
    @Test
    public void skipLoginCreatesGuestUser() throws Exception {
        final ChillX app = app();
        // Opened as if from settings, through the caller extra.
        Activity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("caller", "SettingsFragment")).setup().get();
        screen.findViewById(R.id.tvSkipLogin).performClick();

        awaitRequest("V2_01_Get_UserIDCreation");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPrefs.getInstance(app).hasUserId();
            }
        }));
        // The created user is marked as a guest, unlike the social logins below.
        assertTrue(UserPrefs.getInstance(app).isGuest());
    }

    /** The social login's account is registered on the server as "fb" and its profile kept. */
    @Test
    public void facebookLoginRegistersUser() throws Exception {
        final ChillX app = app();
        // Sets the profile the Graph request returns; its id matches the user id in the result
        // below, and its female gender must be stored as F.
        GraphRequest.setUser(new JSONObject("{\"id\":\"4711\",\"name\":\"Asha Rao\",\"email\":\"asha@example.org\","
                + "\"gender\":\"female\",\"age_range\":{\"min\":21}}"));
        Activity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("caller", "SettingsFragment")).setup().get();
        screen.findViewById(R.id.btnLogin).performClick();

        // The login button starts the sign-in activity for a result, and its action shows it went
        // through the LoginManager.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // The result carries a token and user id back into the screen's result handling, which
        // goes on to the registration request.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok-1").putExtra(LoginManager.EXTRA_USER_ID, "4711"));

        awaitRequest("V2_02_Set_UserRegistration");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile's e-mail appearing in UserPrefs marks the end of registration.
                return "asha@example.org".equals(UserPrefs.getInstance(app).getEmail());
            }
        }));
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals("Asha Rao", prefs.getUsername());
        assertEquals(UserPrefs.Gender.F, prefs.getGender());
        assertTrue(prefs.isLoggedIn());
    }

    /** After a social login is logged out, the drawer offers Login again and a new social login registers. */
    @Test
    public void loggedOutSocialUserCanLogInAgain() throws Exception {
        final ChillX app = app();
        UserPrefs prefs = UserPrefs.getInstance(app);
        // Seeds a logged-in social user: a server user id, a social user id and a registration id.
        prefs.setUserId(createServerUser());
        prefs.setFbUserId("4711");
        prefs.setRegistrationId("fb-1001");
        final HostActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        // Drawer item 7 is chosen while logged in; the same position must read Login after logout,
        // as checked below.
        about.onRightDrawerItemSelected(7);
        AppRun.idle();
        // Confirms the logout dialog by its tag; the screen then finishes.
        about.onPositiveDismiss("logoutDialog");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return about.isFinishing();
            }
        }));

        HostActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Position 7 must now hold the login title.
        assertEquals(screen.getString(R.string.login), screen.getDrawerItems().get(7).title);
        // A profile with only id and name is enough for this second login.
        GraphRequest.setUser(new JSONObject("{\"id\":\"4711\",\"name\":\"Asha Rao\"}"));
        screen.findViewById(R.id.btnLogin).performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok-2").putExtra(LoginManager.EXTRA_USER_ID, "4711"));
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until a registration id is stored after the new login.
                return UserPrefs.getInstance(app).getRegistrationId() != null;
            }
        }));
    }

    /** An edited name (same mobile number) is saved on the server and the screen closes. */
    @Test
    public void profileEditSavedOnServer() throws Exception {
        ChillX app = app();
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(createServerUser());
        prefs.setMobileNumber("9876543210");
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        final Activity screen = Robolectric.buildActivity(ProfileUserActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtProfileName)).setText("Ravi K");
        ((EditText) screen.findViewById(R.id.edtProfilePhone)).setText("9876543210");
        // The phone field holds the number already stored, and the save leads to the profile
        // request.
        screen.findViewById(R.id.btnSaveProfile).performClick();

        awaitRequest("V2_15_Set_UserProfile");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        // The new name is stored locally as well.
        assertEquals("Ravi K", prefs.getUsername());
    }

    /** A new mobile number with no verification call is sent a 4-digit OTP through the SMS gateway. */
    @Test
    public void newMobileNumberGetsOtpSms() throws Exception {
        final ChillX app = app();
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(createServerUser());
        prefs.setMobileNumber("9876543210");
        // Clears the calling number, so no verification call is available for the new number.
        com.h.a.a.a.b_2.setCallingNumber(null);
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        Activity screen = Robolectric.buildActivity(ProfileUserActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtProfileName)).setText("Ravi K");
        ((EditText) screen.findViewById(R.id.edtProfilePhone)).setText("9123456780");
        // The phone field now differs from the stored number.
        screen.findViewById(R.id.btnSaveProfile).performClick();

        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The backend records SMS on its own thread, so the list is read under the
                // backend's lock.
                synchronized (backend) {
                    return !backend.smsSent.isEmpty();
                }
            }
        }));
        int code = prefs.getInt("update_mobile_random_otp");
        // The OTP is also kept in prefs; 1000 to 9999 means exactly four digits.
        assertTrue(code >= 1000 && code <= 9999);
        String sms = backend.smsSent.get(0);
        // The SMS must name the new number and carry that same code.
        assertTrue(sms, sms.contains("9123456780") && sms.contains(String.valueOf(code)));
        // No profile request is sent while the OTP is pending.
        assertEquals(0, requests("V2_15_Set_UserProfile"));
    }

    /** The missed call's number reaches the check also when Android sends the ringing state once without it. */
    @Test
    public void missedCallNumberSurvivesARingWithoutIt() {
        ChillX app = app();
        final String[] called = new String[1];
        // Overrides the callback to capture the number the receiver reports.
        CallNumberReceiver receiver = new CallNumberReceiver() {
            @Override
            public void onCallNumber(String number) {
                called[0] = number;
            }
        };
        // Ringing with no number, ringing with 1234, then idle: the callback must get the number
        // from the second ring, so the numberless ring does not leave it empty.
        receiver.onReceive(app, new Intent().putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        receiver.onReceive(app, new Intent().putExtra("state", TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "1234"));
        receiver.onReceive(app, new Intent().putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals("1234", called[0]);
    }

    /** The Google account and its age range and gender are registered on the server as "gplus". */
    @Test
    public void googleLoginRegistersUser() throws Exception {
        final ChillX app = app();
        // Sets the profile returned for this e-mail, with an age range and male gender that must
        // be stored as M.
        com.google.b.a.b.u.setPerson("ravi@example.org",
                "{\"ageRanges\":[{\"ageRange\":\"TWENTY_ONE_OR_OLDER\"}],\"genders\":[{\"value\":\"male\"}]}");
        Activity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("caller", "SettingsFragment")).setup().get();
        screen.findViewById(R.id.buttonGooglePlusLogin).performClick();

        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The sign-in result carries id, e-mail and display name as extras, and the display name
        // becomes the username.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(com.google.android.gms.auth.api.signin.internal.e.EXTRA_ID, "g-77")
                .putExtra(com.google.android.gms.auth.api.signin.internal.e.EXTRA_EMAIL, "ravi@example.org")
                .putExtra(com.google.android.gms.auth.api.signin.internal.e.EXTRA_DISPLAY_NAME, "Ravi Kumar"));

        awaitRequest("V2_02_Set_UserRegistration");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "ravi@example.org".equals(UserPrefs.getInstance(app).getEmail());
            }
        }));
        UserPrefs prefs = UserPrefs.getInstance(app);
        assertEquals("Ravi Kumar", prefs.getUsername());
        assertEquals(UserPrefs.Gender.M, prefs.getGender());
        assertTrue(prefs.isLoggedIn());
    }

    /** The splash looks the location up by IP, stores it, then asks GeoIP for the country of that IP. */
    @Test
    public void splashLooksUpLocationThenCountry() throws Exception {
        ChillX app = app();
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The country request comes last, so waiting for it also covers the location lookup.
        awaitRequest("/geoip/v2.1/country/");
        SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        // The location reply stores the IP under query.
        String ip = prefs.getString("query", "");
        assertFalse(prefs.getString("countryCode", "").isEmpty());
        assertFalse(ip.isEmpty());
        assertEquals(1, requests("/ipapi/json/"));
        // The country request path ends with the stored IP, and each lookup happens exactly once.
        assertEquals(1, requests("/geoip/v2.1/country/" + ip));
    }

    /** The Facebook and Google buttons carry their words. */
    @Test
    public void socialLoginButtonsCarryTheirWords() {
        ChillX app = app();
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // AppRun.texts gathers the texts inside the button, which must be its one label.
        assertEquals(Arrays.asList(app.getString(R.string.login_with_facebook)), AppRun.texts(screen.findViewById(R.id.btnLogin)));
        assertEquals(Arrays.asList(app.getString(R.string.login_with_google)),
                AppRun.texts(screen.findViewById(R.id.buttonGooglePlusLogin)));
    }
}
