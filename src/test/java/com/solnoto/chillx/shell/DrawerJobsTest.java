package com.solnoto.chillx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.SettingsActivity;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The left drawer's Invite friends and Rate the app, and Settings' Clear search history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerJobsTest extends AppRunTestBase {

    /** Opens the left drawer of the screen and taps its row (row 0 is the profile box). */
    private static void tapDrawerRow(AboutUSActivity screen, int row) {
        screen.findViewById(R.id.imgMenu).performClick();
        AppRun.idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.navRecyclerView);
        AppRun.laidOut(screen);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** A guest's Invite makes the user on the server, then offers a share of a referral link carrying the id. */
    @Test
    public void inviteCreatesUserAndSharesReferralLink() throws Exception {
        final AboutUSActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        assertTrue(!UserPrefs.getInstance(app).hasUserId());
        AppRun.startedNow();

        tapDrawerRow(screen, 5);
        AppRun.until(() -> screen.getSupportFragmentManager().findFragmentByTag("connectionInviteDialog") != null);
        assertTrue(run.asked("V2_01_Get_UserIDCreation"));
        long userId = UserPrefs.getInstance(app).getUserId();
        assertTrue(backend.user(userId) != null);

        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("connectionInviteDialog")).getDialog();
        dialog.findViewById(R.id.btn_2).performClick();
        Intent share = AppRun.startedNow();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Install Chillx App Now:  "));
        Uri link = Uri.parse(text.substring(text.indexOf("  ") + 2));
        assertEquals(String.valueOf(userId), link.getQueryParameter("referralId"));
        assertEquals("referral", link.getQueryParameter("feature"));
    }

    /** Rate opens the store app's page, or the web store page where no store app is there. */
    @Test
    public void rateOpensStoreAppElseWebPage() throws Exception {
        AboutUSActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        AppRun.startedNow();
        tapDrawerRow(screen, 6);
        assertEquals("market://details?id=" + app.getPackageName(), AppRun.startedNow().getDataString());

        // No store app: only a browser handles the web page.
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        tapDrawerRow(screen, 6);
        assertEquals(web, AppRun.startedNow().getDataString());
    }

    /** Clear search history asks first; once confirmed, leaving Settings sends the clear request once. */
    @Test
    public void clearHistoryConfirmedIsSentWithSettings() throws Exception {
        long userId = run.api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809").getLong("USER_ID");
        UserPrefs.getInstance(app).setUserId(userId);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rlClearSearchHistory).performClick();
        AppRun.idle();
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("clearHistory");
        confirm.getDialog().findViewById(R.id.btn_1).performClick();
        AppRun.idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("clearHistory") == null);

        settings.onBackPressed();
        AppRun.until(() -> backend.user(userId).has("settings"));
        assertEquals("1", backend.user(userId).getJSONObject("settings").getString("ClearHistory"));
        // The request is made once: the stored choice is reset as it is sent.
        assertTrue(!app.getSharedPreferences("CINE_PREFS", 0).getBoolean("clear_history", true));
    }

    /** A tap on the edge of a signed-in user's login icon in the profile box reaches the icon. */
    @Test
    public void profileBoxLoginIconTakesTapsOnItsEdge() throws Exception {
        app.getSharedPreferences("CINE_PREFS", 0).edit().putBoolean("chillx_account", true).commit();
        AboutUSActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        screen.findViewById(R.id.imgMenu).performClick();
        AppRun.idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.navRecyclerView);
        AppRun.laidOut(screen);
        AppRun.idle();
        View icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gplusLoginCircle);
        icon.setClickable(true);
        View row = (View) icon.getParent();
        Rect hit = new Rect();
        row.getHitRect(hit);
        assertTrue(hit.width() > 0);
        assertTrue(row.getTouchDelegate().onTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hit.left, hit.top, 0)));
    }

    /** Home shows the menu button, and a tap on it opens the left drawer; both drawers are free to swipe. */
    @Test
    public void homeMenuButtonOpensTheLeftDrawer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        View menu = home.findViewById(R.id.imgMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the drawer slides in as the screen draws
        AppRun.laidOut(home).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        AppRun.idle();
        DrawerLayout drawers = (DrawerLayout) home.findViewById(R.id.navDrawerLayout);
        assertTrue(drawers.isDrawerOpen(home.findViewById(R.id.rootNavigationDrawerLeft)));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers.getDrawerLockMode(Gravity.RIGHT));
    }
}
