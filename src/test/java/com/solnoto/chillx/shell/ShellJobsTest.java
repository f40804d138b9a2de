/*
 * Robolectric tests that drive the shared host frame through an AboutUSActivity instance:
 * right-drawer logout, left-drawer and toolbar navigation, the on-screen usage timer and the
 * language dialog. Each test calls app() from AppTestBase first, seeds UserPrefs or the
 * ChillXDatabase, builds the activity with setup(), then acts on it and idles the main looper so
 * that posted work runs. Effects that go through the server finish off the main thread, so they
 * are checked with awaitRequest, by request name, and with runUntil polling a Callable. Assertions
 * on started(...) name the activity expected to be launched next.
 */
package com.solnoto.chillx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.app.Fragment;

import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.FirstSearchActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.SettingsActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.login.AppTestBase;
import com.solnoto.chillx.model.AppUsageAction;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The common screen frame. */
public class ShellJobsTest extends AppTestBase {

    /** A registered user's right drawer offers Logout; confirming it syncs, clears the profile and opens Login. */
    @Test
    public void logoutSyncsClearsProfileAndOpensLogin() throws Exception {
        // The user gets a server-side id, a registration id and an email so the profile has
        // something to clear. An app-usage action is recorded before logout, and the test later
        // waits for the V2_19_Set_UserActions request.
        final ChillX app = app();
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(createServerUser());
        prefs.setRegistrationId("fb-1001");
        prefs.setEmail("asha@example.org");
        new UserActionLogger(app).recordAppUsage(900L);
        final HostActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();

        // In the right drawer, item 7 is logout for a registered user. The dialog is added through
        // the fragment manager, so the looper must be idled before the tag lookup can find it.
        screen.onRightDrawerItemSelected(7);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("logoutDialog");
        assertNotNull(dialog);
        // Calling onPositiveDismiss with the dialog's tag confirms the logout without clicking its
        // buttons.
        screen.onPositiveDismiss("logoutDialog");

        // The sync request must arrive first; only then are the finish, the Login launch, the
        // cleared user id and the null email checked.
        awaitRequest("V2_19_Set_UserActions");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        assertNotNull(started(LoginActivity.class));
        assertFalse(prefs.hasUserId());
        assertNull(prefs.getEmail());
    }

    /** A left-drawer entry and the toolbar's search open their screens. */
    @Test
    public void leftDrawerOpensSettings() {
        app();
        HostActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        // The left drawer numbers its entries separately from the right drawer: index 8 here opens
        // Settings, and index 7 here opens the language dialog (see the last test), while 7 in the
        // right drawer is logout.
        screen.navigateTo(8, null, false);
        assertNotNull(started(SettingsActivity.class));
        // The toolbar's search opens the first search screen.
        screen.findViewById(R.id.imgSearch).performClick();
        assertNotNull(started(FirstSearchActivity.class));
    }

    /** The seconds a screen is shown are recorded as app usage when it is left. */
    @Test
    public void timeOnScreenRecordedAsAppUsage() throws Exception {
        ChillX app = app();
        // setup() takes the activity through create, start and resume, so the screen is showing
        // when the real-time sleep begins.
        ActivityController<AboutUSActivity> screen = Robolectric.buildActivity(AboutUSActivity.class).setup();
        // The screen's timer measures wall-clock time; it runs each second of the looper.
        Thread.sleep(3200);
        // idleFor moves the looper clock 1100 ms ahead so at least one timer tick runs after the
        // 3.2 s of real sleep. pause then ends the timed interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen.pause();

        AppUsageAction usage = (AppUsageAction) UserPrefs.getInstance(app).getActionManager()
                .getAction(0, UserAction.ActionType.AppUsage);
        // The check expects a count of seconds in elapsedMillis: 3200 ms of sleep gives at least
        // 3, and any value from 60 up fails, so a count in milliseconds would not pass.
        assertTrue(String.valueOf(usage.elapsedMillis), usage.elapsedMillis >= 3 && usage.elapsedMillis < 60);
    }

    /** A language picked in the drawer's dialog is stored, titles of liked items are fetched in it, and Home restarts. */
    @Test
    public void languageFromDrawerStoredTitlesFetchedHomeRestarted() throws Exception {
        final ChillX app = app();
        UserPrefs.getInstance(app).setUserId(createServerUser());
        // A Liked row for content 101 is written straight into the UserActions table with a title
        // in the old language and already marked as sent, so the translation request has a stored
        // title to replace.
        ContentValues liked = new ContentValues();
        liked.put("PContentID", 101);
        liked.put("ActionType", "Liked");
        liked.put("ContentTitle", "old title");
        liked.put("Action", 1);
        liked.put("Datetime", 1L);
        liked.put("SentToServer", 1);
        liked.put("Remark", "");
        final ChillXDatabase db = ChillXDatabase.getInstance(app);
        db.database.insert("UserActions", null, liked);
        HostActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();

        // Left-drawer index 7 opens the language picker dialog.
        screen.navigateTo(7, null, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        // The dialog window is measured and laid out by hand at 720×1280 so the RecyclerView binds
        // its rows. Without this layout pass, findViewHolderForAdapterPosition returns null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rv_home_select_lang);
        // Row 1 of the list is Hindi, as the assertion below confirms. Clicking the row selects
        // it, and the OK button confirms the choice.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlSelectLangRow).performClick();
        dialog.findViewById(R.id.btHomeLangOk).performClick();

        assertEquals(LanguageFragment.Language.Hindi,
                LanguageFragment.Language.fromName(UserPrefs.getInstance(app).getLanguageName()));
        assertNotNull(started(HomeActivity.class));
        // Home is launched before the translation request is awaited. runUntil then polls the
        // database until row 101's title becomes "Harbour Run", the value expected back from
        // V2_23_TranslateUserActions.
        awaitRequest("V2_23_TranslateUserActions");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cursor is closed in finally on every poll, so repeated polling does not
                // leave cursors open.
                Cursor c = db.database.rawQuery("select ContentTitle from UserActions where PContentID = ?", new String[] {"101"});
                try {
                    return c.moveToFirst() && "Harbour Run".equals(c.getString(0));
                } finally {
                    c.close();
                }
            }
        }));
    }
}
