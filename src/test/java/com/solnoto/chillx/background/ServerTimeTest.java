/*
 * Checks that a home call made while the device is offline, and aimed at an unreachable address,
 * saves no time difference. It then checks that a connectivity broadcast, sent after the network
 * comes back, makes the app ask the server again and save it. The test drives the
 * ConnectivityManager shadow, repoints the app with AppBackend.pointApp and polls with
 * AppRun.until. The network and the address must both be restored before the broadcast is sent.
 */
package com.solnoto.chillx.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.activity.HomeActivity;

import localserver.AppBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The server time the home call brings, fetched again when the connection comes back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerTimeTest extends AppRunTestBase {

    @Test
    public void failedHomeCallIsMadeAgainWhenTheConnectionComesBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the second half can put back the same network info the sandbox started with.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Aimed away from the test server, so any request sent now cannot be counted by run.asked.
        AppBackend.pointApp("http://127.0.0.1:1");
        Robolectric.buildActivity(HomeActivity.class, new Intent(run.app, HomeActivity.class)).setup();
        AppRun.until(() -> run.app.isTimeDifferenceNotReceived());
        assertFalse(run.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).contains("timeDifference"));
        // Proves the first attempt never reached the server, so the request counted later must
        // come from the retry.
        assertFalse(run.asked("V2_03_Get_HomeCall"));

        shadowOf(cm).setActiveNetworkInfo(online);
        AppBackend.pointApp(run.server.baseUrl());
        // Sent only after both restores above; a retry started earlier would still see no network
        // or the old address.
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.until(() -> run.asked("V2_03_Get_HomeCall") && !run.app.isTimeDifferenceNotReceived());
        assertTrue(run.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).contains("timeDifference"));
    }
}
