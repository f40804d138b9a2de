package com.solnoto.chillx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.solnoto.chillx.activity.CustomizeActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.LanguageActivity;
import com.solnoto.chillx.activity.SplashActivity;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.DataUsageReceiver;
import com.solnoto.chillx.receiver.MidnightReceiver;
import com.solnoto.chillx.receiver.RecordInstallReceiver;
import com.solnoto.chillx.receiver.SyncReceiver;
import com.solnoto.chillx.service.CheckDataUsageLimitService;
import com.solnoto.chillx.service.RegistrationIntentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The first run as the app goes through it: the application's start, the splash, the
 * language choice and the welcome screen's way into the app, against the server
 * stand-ins on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstRunTest extends AppRunTestBase {

    @Test
    public void applicationStartOpensTheDatabaseAndRegistersItsJobs() throws Exception {
        ChillXDatabase db = ChillXDatabase.getInstance(run.app);
        assertTrue(db.database.isOpen());
        // copied from the asset: its tables are there
        android.database.Cursor tables = db.database.rawQuery("SELECT name FROM sqlite_master WHERE name = 'UserActions'", null);
        // The lookup is by name only, so exactly one row means the UserActions table exists.
        assertEquals(1, tables.getCount());
        tables.close();

        List<Class<?>> receivers = new ArrayList<Class<?>>();
        for (String action : new String[] {"android.net.conn.CONNECTIVITY_CHANGE",
                "com.solnoto.chillx.premium.datausage", "com.solnoto.chillx.premium.ACTION_INSTALL"}) {
            // get(0) takes the first receiver for each action; if none is registered it throws, so
            // a missing registration fails the test here.
            receivers.add(shadowOf(run.app).getReceiversForIntent(new Intent(action)).get(0).getClass());
        }
        assertTrue(receivers.contains(SyncReceiver.class));
        assertTrue(receivers.contains(DataUsageReceiver.class));
        assertTrue(receivers.contains(RecordInstallReceiver.class));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        // The test takes the first scheduled alarm to be the midnight job; its daily interval
        // shows that it repeats.
        ShadowAlarmManager.ScheduledAlarm midnight = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
        assertEquals(MidnightReceiver.class.getName(),
                shadowOf(midnight.operation).getSavedIntent().getComponent().getClassName());

        // no push registration id yet: it is asked for; and the data-usage watchdog runs
        List<String> services = new ArrayList<String>();
        // Each call takes the next started service off the queue, so the loop drains the queue
        // until it returns null.
        for (Intent s; (s = shadowOf(run.app).getNextStartedService()) != null; ) {
            services.add(s.getComponent().getClassName());
        }
        assertTrue(services.contains(RegistrationIntentService.class.getName()));
        assertTrue(services.contains(CheckDataUsageLimitService.class.getName()));
    }

    @Test
    public void splashHandsOnToTheLanguageScreenOnTheFirstRun() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgSplash).getVisibility());
        assertFalse(splash.isFinishing());

        // Three seconds of looper time covers the splash's delay; before that the splash must not
        // be finishing yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertEquals(LanguageActivity.class.getName(), run.nextStarted().getComponent().getClassName());
        // the look-ups by IP and GeoIP store the country
        AppRun.until(() -> "India".equals(UserPrefs.getInstance(run.app).getGeoLocation().country)
                && run.asked("/geoip/v2.1/country/127.0.0.1"));
    }

    @Test
    public void splashGoesHomeOnceALanguageIsSaved() throws Exception {
        // commit writes synchronously, so the splash started next already sees a saved language.
        UserPrefs.getInstance(run.app).prefs.edit().putString("languageSelected", "Hindi").commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertEquals(HomeActivity.class.getName(), run.nextStarted().getComponent().getClassName());
    }

    /** A splash video that played to its end plays again on the next start. */
    @Test
    public void aSplashVideoPlayedToItsEndPlaysAgainOnTheNextStart() throws Exception {
        java.io.File dir = new java.io.File(run.app.getExternalFilesDir(""), "Splash");
        // mkdirs returns false if the folder already exists, so this check also expects a fresh
        // files directory for each test.
        assertTrue(dir.mkdirs() && new java.io.File(dir, "splash.mp4").createNewFile());
        Activity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = (VideoView) first.findViewById(R.id.vvSplash);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Calling the completion listener directly stands for the video having played to its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        Activity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.vvSplash).getVisibility());
    }

    @Test
    public void languageIsChosenOnceTheTermsAreAcceptedAndTheServerNamesTheNextScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // The test waits for the server's first-entry answer to set the next screen before
        // clicking anything.
        AppRun.until(() -> run.app.getNextScreen() != null);
        assertTrue(run.asked("V2_22_FirstEntry"));

        screen.findViewById(R.id.txtLanguage2).performClick();
        // Clicking a language before the terms are accepted must leave no language saved.
        assertFalse(UserPrefs.getInstance(run.app).isLanguageSelected());

        ((CheckBox) screen.findViewById(R.id.chkTermsConditions)).setChecked(true);
        screen.findViewById(R.id.txtLanguage2).performClick();
        assertEquals("Hindi", UserPrefs.getInstance(run.app).prefs.getString("languageSelected", null));
        // a device the server doesn't know yet is asked about itself
        assertEquals(CustomizeActivity.class.getName(), run.nextStarted().getComponent().getClassName());
    }

    @Test
    public void enteringTheAppMakesAGuestUserAndOpensHome() throws Exception {
        Activity welcome = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        assertTrue(AppRun.texts(welcome).contains(welcome.getString(R.string.login_enter_app)));

        welcome.findViewById(R.id.btnEnterApp).performClick();
        Intent home = run.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("homeLaunchedFirsTime", false));
        assertTrue(run.asked("V2_01_Get_UserIDCreation"));
        AppRun.until(() -> UserPrefs.getInstance(run.app).hasUserId());
    }

    /** Each phone's first run sends its own Android id as IMEI1 (no phone-state permission), so two phones get two users. */
    @Test
    public void twoPhonesGetTwoUsers() throws Exception {
        long[] users = new long[2];
        for (int phone = 0; phone < 2; phone++) {
            // Clearing the preferences and the singletons makes each pass start as a new install,
            // and the ANDROID_ID gains a final digit, 0 or 1, so the two phones differ.
            run.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
            AppRun.freshProcess();
            Settings.Secure.putString(run.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549" + phone);
            Robolectric.buildActivity(CustomizeActivity.class).setup().get().findViewById(R.id.btnEnterApp).performClick();
            AppRun.until(() -> UserPrefs.getInstance(run.app).hasUserId());
            users[phone] = UserPrefs.getInstance(run.app).getUserId();
        }
        assertNotEquals(users[0], users[1]);
        assertEquals("9774d56d682e5491", backend.user(users[1]).getString("IMEI1"));
    }

    /** Hindi chosen on the language screen: a text in sans-serif shows the Hindi font. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hindiChoiceShowsTheHindiFont() throws Exception {
        Activity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.chkTermsConditions)).setChecked(true);
        screen.findViewById(R.id.txtLanguage2).performClick();
        // the theme's text appearance sets sans-serif
        assertSame(Typeface.createFromAsset(run.app.getAssets(), "hindi.ttf"), new TextView(screen).getTypeface());
    }

    /** A start asks for the latest version and, with the catalogue naming none newer than the app, offers no update. */
    @Test
    public void startOffersNoUpdateWithoutANewerVersion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(run.app, HomeActivity.class)).setup().get();
        // A stored chkAppUpdateTime above 0 marks the update check as done.
        AppRun.until(() -> run.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getLong("chkAppUpdateTime", 0) > 0);
        // Running the looper once more lets a dialog posted after the check appear, so the null
        // below really means no update was offered.
        AppRun.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("updateAppDialog"));
    }
}
