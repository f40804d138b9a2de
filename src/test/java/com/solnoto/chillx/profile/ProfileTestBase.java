package com.solnoto.chillx.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.model.UserPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-ins, points the app at them and then has the Application made. The app's
 * singletons that Robolectric keeps between tests of one sandbox are cleared first.
 */
public abstract class ProfileTestBase {

    protected LocalServer server;
    protected ChillX app;

    @Before
    public void startApp() throws Exception {
        clear(UserPrefs.class, "instance", null);
        clear(ChillXDatabase.class, "instance", null);
        clear(AlertDialogFragment.class, "instance", null);
        clear(AlertDialogFragment.class, "isShowing", false);
        server = LocalServer.start();
        AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        SmartUrlService.install(server);
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
        app = (ChillX) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the app's threads and main looper in steps until the condition holds (at most 30 s). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    protected boolean received(String endpoint) {
        for (String request : server.requests()) {
            if (request.contains(endpoint)) {
                return true;
            }
        }
        return false;
    }
}
