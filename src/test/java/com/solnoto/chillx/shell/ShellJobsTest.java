package com.solnoto.chillx.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.SettingsActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.login.AppTestBase;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The common screen frame (#3-#5, #9). */
public class ShellJobsTest extends AppTestBase {

    /** #5 + #9: a registered user's right drawer offers Logout; confirming it syncs, clears the profile and opens Login. */
    @Test
    public void logoutSyncsClearsProfileAndOpensLogin() throws Exception {
        final ChillX app = app();
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(createServerUser());
        prefs.setRegistrationId("fb-1001");
        prefs.setEmail("asha@example.org");
        new UserActionLogger(app).recordAppUsage(900L);
        final HostActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();

        screen.onRightDrawerItemSelected(7);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("logoutDialog");
        assertNotNull(dialog);
        screen.onPositiveDismiss("logoutDialog");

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

    /** #4: a left-drawer entry opens its screen. */
    @Test
    public void leftDrawerOpensSettings() {
        app();
        HostActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        screen.navigateTo(8, null, false);
        assertNotNull(started(SettingsActivity.class));
    }
}
