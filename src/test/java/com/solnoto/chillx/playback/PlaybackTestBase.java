package com.solnoto.chillx.playback;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.DrmLicenceServer;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-ins, points the app at them and only then has the Application made. */
public abstract class PlaybackTestBase {

    protected LocalServer server;
    protected ChillX app;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        SmartUrlService.install(server);
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
        DrmLicenceServer.install(server);
        app = (ChillX) RuntimeEnvironment.getApplication();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most ~10 s). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** A streamed item of the given view type with a smart URL at the stand-in. */
    protected static MediaItem item(int id, int type) {
        MediaItem item = new MediaItem();
        item.setFileId(id);
        item.episode = type;
        item.setDescription("Clip " + id);
        item.title = "Clip " + id;
        item.setStreamUrl("http://svu.2.apisaranyu.in/v2/clip" + id);
        return item;
    }
}
