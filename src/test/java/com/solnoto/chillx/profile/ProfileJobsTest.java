/*
 * Tests the help, about and settings screens, the midnight usage receiver, the data-usage watchdog
 * service and the data-usage notification receiver. Activities open through start, which also
 * drains the main looper. Launched intents are read from Robolectric's started-activity queue, and
 * broadcasts and notifications from the shadows. onMobileData fakes an active LTE connection and
 * sets the traffic counters that the receivers and the service read. Stored values are checked in
 * the CINE_PREFS preferences or in the settings of UserPrefs.
 */
package com.solnoto.chillx.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.HelpActivity;
import com.solnoto.chillx.activity.SettingsActivity;
import com.solnoto.chillx.activity.TermsServicesActivity;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.DataUsageReceiver;
import com.solnoto.chillx.receiver.MidnightReceiver;
import com.solnoto.chillx.service.CheckDataUsageLimitService;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/** Profile, history, preferences, settings, about, help, data usage. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileJobsTest extends ProfileTestBase {

    /**
     * Draining the looper after setup lets posted work finish before the test reads views.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The mobile and total counters get the same values, so the code reads the same usage
     * whichever set it uses. Each counter takes an int, which caps it at about 2.1 GB.
     */
    private void onMobileData(int rxBytes, int txBytes) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        ShadowTrafficStats.setMobileRxBytes(rxBytes);
        ShadowTrafficStats.setMobileTxBytes(txBytes);
        ShadowTrafficStats.setTotalRxBytes(rxBytes);
        ShadowTrafficStats.setTotalTxBytes(txBytes);
    }

    private SharedPreferences cinePrefs() {
        return app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
    }

    // Help: e-mail support, call support, feedback by e-mail; a blank comment is refused.
    @Test
    public void helpMailsCallsAndSendsFeedback() {
        HelpActivity help = start(HelpActivity.class);
        help.findViewById(R.id.txtSupportEmail).performClick();
        // Each getNextStartedActivity call removes the launch it returns, so every check below
        // sees only the launch from its own click.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(help.getString(R.string.help_fragment_support_email_Id), mail.getData().getSchemeSpecificPart());

        help.findViewById(R.id.txtContactNumber).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + help.getString(R.string.help_fragment_call_number), call.getData().toString());

        EditText comment = help.findViewById(R.id.edtEnterComment);
        // A comment of spaces only counts as blank, and the null check confirms that nothing was
        // launched.
        comment.setText("   ");
        help.findViewById(R.id.txtSubmitBtn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        comment.setText("Great app");
        help.findViewById(R.id.txtSubmitBtn).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        Intent sent = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Great app", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(help.getString(R.string.help_fragment_support_email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // About: version shown, update check against the server offers the newer build, terms page.
    @Test
    public void aboutShowsVersionAndChecksForUpdate() throws Exception {
        // The server is made to report a version different from the installed one, so the update
        // check offers the update dialog.
        backend.latestVersion = 241;
        final AboutUSActivity about = start(AboutUSActivity.class);
        assertEquals("2.4.0", ((TextView) about.findViewById(R.id.txtversionNo)).getText().toString());

        about.findViewById(R.id.btnUpdate).performClick();
        // The version check is a network call, so the test waits for the dialog to be added under
        // its tag.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.support.v4.app.FragmentActivity) about).getSupportFragmentManager()
                        .findFragmentByTag("updateAppDialog") != null;
            }
        }));
        assertTrue(received("V2_00_Get_ApkVersionCheck"));

        about.findViewById(R.id.txtTermsServices).performClick();
        assertEquals(TermsServicesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Settings: a chosen streaming quality is stored, and leaving the screen sends the settings.
    @Test
    public void settingsStoreQualityAndSendOnBack() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.rlStreamQuality).performClick();
        // The quality picker is a plain Dialog, found as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rlHD).performClick();
        // Quality is stored as the enum's ordinal under streaming_quality. The default of -1 shows
        // that nothing was stored.
        assertEquals(com.solnoto.chillx.model.Settings2.StreamingQuality.TvHD.ordinal(), com.solnoto.chillx.model.UserPrefs
                .getInstance(app).settings.preferences.getInt("streaming_quality", -1));

        // Leaving the screen is what sends the settings, so the request is awaited afterwards.
        settings.onBackPressed();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return received("V2_14_Set_AppSettings");
            }
        }));
    }

    // Settings: the content language picked in the settings' language dialog is the one the
    // settings then show.
    @Test
    public void settingsShowPickedContentLanguage() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.rlLangPrefs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.rv_home_select_lang);
        // The language list is laid out by hand so that its second row exists.
        languages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        languages.layout(0, 0, 720, 1280);
        TextView hindi = (TextView) languages.getChildAt(1).findViewById(R.id.selectYourLanguage);
        assertEquals("Hindi", hindi.getText().toString());
        languages.getChildAt(1).performClick();
        dialog.findViewById(R.id.btHomeLangOk).performClick();
        // A new SettingsActivity must show Hindi, so the choice is persisted rather than held only
        // by the dialog.
        assertEquals("Hindi", ((TextView) start(SettingsActivity.class).findViewById(R.id.btLangPreference)).getText().toString());
    }

    // Midnight: the day's mobile usage is closed and kept.
    @Test
    public void midnightRecordsTodaysMobileUsage() {
        // 3,000,000 + 1,000,000 bytes = 4,000,000 bytes, which is expected back as 4000 within 1.
        // The day's usage is therefore kept in thousands of bytes.
        onMobileData(3_000_000, 1_000_000);
        new MidnightReceiver().onReceive(app, new Intent(app, MidnightReceiver.class));
        assertEquals(4_000f, cinePrefs().getFloat("todaysMobileDataUsage", 0), 1f);
    }

    // Watchdog: 2.5 GB of mobile data raises the highest crossed alert, 2 GB, in one pass.
    @Test
    public void watchdogBroadcastsHighestCrossedThreshold() {
        // 1,250,000,000 × 2 = 2.5 GB, which crosses the 1 GB and 2 GB thresholds but not the 3 GB
        // one. Only one alert, for 2, may be sent.
        onMobileData(1_250_000_000, 1_250_000_000);
        CheckDataUsageLimitService service = Robolectric.buildService(CheckDataUsageLimitService.class).create().get();
        com.solnoto.chillx.model.Settings2 settings = com.solnoto.chillx.model.UserPrefs
                .getInstance(app).settings;
        settings.setDataUsageAlert(true);
        settings.setOneGbDataUsage(true);
        settings.setTwoGbDataUsage(true);
        settings.setThreeGbDataUsage(true);
        // Clearing the broadcasts beforehand means that only this pass is counted.
        shadowOf(app).clearBroadcastIntents();
        service.onStartCommand(new Intent(app, CheckDataUsageLimitService.class), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        int alerts = 0;
        int limit = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with the package's .datausage action count. For each one the last
            // data_limit seen is kept.
            if ((app.getPackageName() + ".datausage").equals(sent.getAction())) {
                alerts++;
                limit = sent.getIntExtra("data_limit", -1);
            }
        }
        assertEquals(1, alerts);
        assertEquals(2, limit);
    }

    // The alert becomes a notification (opening Settings) only once the user has left the app's screens.
    @Test
    public void dataUsageNotifiesOnlyWhenTheAppIsLeft() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert carries data_limit 500, which the notification text must end with as "500Mb".
        Intent alert = new Intent(app.getPackageName() + ".datausage").putExtra("data_limit", 500);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        new DataUsageReceiver().onReceive(app, alert);
        // While Settings is resumed, the alert must produce no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Once the screen is paused and stopped, the same alert must notify exactly once.
        settings.pause().stop();
        new DataUsageReceiver().onReceive(app, alert);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().endsWith("500Mb"));
        // The notification's pending intent must open SettingsActivity.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SettingsActivity.class.getName(), opens.getComponent().getClassName());
    }
}
