package com.solnoto.chillx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.crash.CrashHandler;
import com.solnoto.chillx.fragment.ImageDialogFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import localserver.AppBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The screen frame's search button, data-limit dialog and generic dialogs, analytics, offline home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameJobsTest extends AppRunTestBase {

    /** The toolbar's search shows only while the app's language is English. */
    @Test
    public void searchButtonShownOnlyInEnglish() throws Exception {
        UserPrefs.getInstance(run.app).prefs.edit().putString("languageSelected", "English").commit();
        AboutUSActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgSearch).getVisibility());

        AppRun.freshProcess();
        UserPrefs.getInstance(run.app).prefs.edit().putString("languageSelected", "Hindi").commit();
        AboutUSActivity hindi = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        assertEquals(View.GONE, hindi.findViewById(R.id.imgSearch).getVisibility());
    }

    /** The no-internet notice stays on a screen come back to while offline, and goes once back online. */
    @Test
    public void noInternetNoticeStaysUntilOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<AboutUSActivity> controller = Robolectric.buildActivity(AboutUSActivity.class).setup();
        final AboutUSActivity screen = controller.get();
        final String notice = run.app.getString(R.string.no_internet_connection);
        screen.onError("");
        AppRun.idle();
        assertTrue(AppRun.texts(screen).contains(notice));

        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(AppRun.texts(screen).contains(notice));

        shadowOf(cm).setActiveNetworkInfo(online);
        controller.pause().stop().restart().start().resume();
        AppRun.until(() -> !AppRun.texts(screen).contains(notice));
    }

    /** The data-limit broadcast shows the limit in a dialog over the screen in front; OK closes it. */
    @Test
    public void dataLimitBroadcastShowsDialogInForeground() {
        AboutUSActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        Intent limit = new Intent(run.app.getPackageName() + ".datausage").putExtra("data_limit", 500);
        // Android hands a receiver that an activity registered that activity as its context (the
        // host hands it the sender's), so the screen's receiver is given its screen.
        int delivered = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(run.app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver.getClass().getEnclosingClass() == HostActivity.class
                    && registered.intentFilter.hasAction(limit.getAction())) {
                registered.broadcastReceiver.onReceive(screen, limit);
                delivered++;
            }
        }
        assertEquals(1, delivered);
        AppRun.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(run.app.getString(R.string.Data_Usage_Title),
                ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString().endsWith(" 500Mb"));
        dialog.findViewById(R.id.btn_2).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The 2-button alert answers its listener: "No" to logging out closes it and keeps the user; it can be asked again. */
    @Test
    public void alertNegativeButtonAnswersItsListener() throws Exception {
        UserPrefs prefs = UserPrefs.getInstance(run.app);
        prefs.setUserId(41L);
        prefs.setRegistrationId("fb-41");
        ActivityController<AboutUSActivity> controller = Robolectric.buildActivity(AboutUSActivity.class).setup();
        AboutUSActivity screen = controller.get();

        screen.onRightDrawerItemSelected(7);
        AppRun.idle();
        DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("logoutDialog");
        ask.getDialog().findViewById(R.id.btn_2).performClick();
        AppRun.idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("logoutDialog"));
        assertTrue(prefs.hasUserId());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(run.app).getNextStartedActivity());

        screen.onRightDrawerItemSelected(7);
        AppRun.idle();
        ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("logoutDialog");
        ask.getDialog().findViewById(R.id.btn_2).performClick();
        AppRun.idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("logoutDialog"));
    }

    /** An alert asked for while the screen is stopped can't show; asked again once back, it shows. */
    @Test
    public void alertAskedWhileStoppedShowsWhenAskedAgain() throws Exception {
        ActivityController<AboutUSActivity> controller = Robolectric.buildActivity(AboutUSActivity.class).setup();
        AboutUSActivity screen = controller.get();
        controller.pause().stop();
        screen.showLogoutDialog();
        controller.restart().start().resume();
        screen.showLogoutDialog();
        AppRun.idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("logoutDialog"));
    }

    /** The details screen of an item, with its preview images and similar items loaded. */
    private DetailsActivity details() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://chillx.example/contentdetails.aspx?cid=101&UGC_Content=false"));
        intent.setClassName(run.app, DetailsActivity.class.getName());
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final RecyclerView previews = (RecyclerView) activity.findViewById(R.id.rvPreviewImage);
        AppRun.until(() -> {
            AppRun.texts(activity);
            return previews.getAdapter() != null && previews.getAdapter().getItemCount() == 5
                    && previews.findViewHolderForAdapterPosition(2) != null;
        });
        return activity;
    }

    /** A tapped preview image opens the full-screen pager at that image, without the toolbar until it is left. */
    @Test
    public void previewImageOpensFullScreenPager() throws Exception {
        DetailsActivity activity = details();
        RecyclerView previews = (RecyclerView) activity.findViewById(R.id.rvPreviewImage);
        previews.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgvwGameDetails).performClick();
        AppRun.idle();

        ImageDialogFragment full = (ImageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImageDialogFragment.class.getSimpleName());
        assertNotNull(full);
        ViewPager pager = (ViewPager) full.getView().findViewById(R.id.vpImage);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.imgvwPreview));
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.onBackPressed();
        AppRun.idle();
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    /** The app's own "see more" click is logged as an analytics event; an uncaught crash is reported. */
    @Test
    public void seeMoreClickLoggedAndCrashReported() throws Exception {
        DetailsActivity activity = details();
        activity.findViewById(R.id.tvMore).performClick();
        assertEquals(MoreActivity.class.getName(), run.nextStarted().getComponent().getClassName());
        assertTrue(com.c.a.a.a_2.c().a.events().toString().contains("See More Clicked"));

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash on an app thread");
        });
        crashing.start();
        crashing.join(5000);
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            reported |= item.throwable != null && "crash on an app thread".equals(item.throwable.getMessage());
        }
        assertTrue(reported);
    }

    /**
     * With no network the home tab shows the offline view, whose "go to saved" opens the saved list;
     * also when an earlier start stored the home response (its error then comes before the tab is made).
     */
    @Test
    public void offlineHomeShowsGoToSaved() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        for (boolean stored : new boolean[] {false, true}) {
            if (stored) {
                shadowOf(cm).setActiveNetworkInfo(online);
                AppBackend.pointApp(run.server.baseUrl());
                Robolectric.buildActivity(HomeActivity.class, new Intent(run.app, HomeActivity.class)).setup();
                AppRun.until(() -> run.app.getHomeTab(1) != null && run.asked("V2_05_Get_BannerCall"));
                AppRun.freshProcess();
            }
            shadowOf(cm).setActiveNetworkInfo(null);
            AppBackend.pointApp("http://127.0.0.1:1");
            final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(run.app, HomeActivity.class))
                    .setup().get();
            AppRun.until(() -> {
                AppRun.texts(home);
                View offline = home.findViewById(R.id.noInternet);
                return offline != null && offline.isShown();
            });
            // what the start opened before (the server's popup) is not asked about here
            while (shadowOf(run.app).getNextStartedActivity() != null) {
                continue;
            }
            home.findViewById(R.id.btnGoToSaved).performClick();
            Intent saved = run.nextStarted();
            assertEquals(ProfileActivity.class.getName(), saved.getComponent().getClassName());
            assertEquals(3, saved.getIntExtra("profileTabTypeId", 0));
        }
    }
}
