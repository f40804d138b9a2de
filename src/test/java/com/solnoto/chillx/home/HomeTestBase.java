package com.solnoto.chillx.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the server stand-ins, points the app at them and then makes the Application. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class HomeTestBase {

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets background tasks and the main looper run until the condition holds (at most ~10 s). */
    protected static boolean waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.holds();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Paths of requests the server received whose path contains the text. */
    protected List<String> requestsTo(String part) {
        List<String> out = new ArrayList<String>();
        for (Object r : server.requests()) {
            if (String.valueOf(r).contains(part)) {
                out.add(String.valueOf(r));
            }
        }
        return out;
    }

    /** Texts of the shown text views under the view, in tree order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static List<String> screenTexts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return texts(decor);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
