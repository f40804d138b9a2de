package com.solnoto.chillx.channels;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.service.VideoUploadIntentService;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.AppBackend;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the app backend stand-in, points the app at it, then lets the Application be made. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ChannelsTestBase {

    protected LocalServer server;
    protected AppBackend backend;
    protected ChillX app;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        backend = AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        app = (ChillX) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's statics outlive a test in the same sandbox: uploads left queued are dropped. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Field queue = VideoUploadIntentService.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
        ChillXDatabase.getInstance(app).database.execSQL("DELETE FROM VideoUpload");
    }

    /** Signs in as the given user (owner 9001 owns channel 1 in the stand-in's data). */
    protected void signIn(long userId, String name) {
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(userId);
        prefs.setUsername(name);
    }

    /** Lets background tasks and the main looper run until the condition holds (at most ~10 s). */
    protected boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.call();
    }

    /** The paths the server received, e.g. "/service/.../getChannelTabs". */
    protected boolean received(String suffix) {
        for (String r : server.requests()) {
            if (r.contains(suffix)) {
                return true;
            }
        }
        return false;
    }
}
