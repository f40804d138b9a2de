package com.solnoto.chillx.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the server stand-ins, points the app at them, then makes the Application. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class DetailsTestBase {
    protected LocalServer server;
    protected AppBackend backend;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        com.solnoto.chillx.AppRun.freshProcess();
        server = LocalServer.start();
        backend = AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        SmartUrlService.install(server);
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
        app = RuntimeEnvironment.getApplication();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until the condition holds (at most ~10 s). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.call();
    }
}
