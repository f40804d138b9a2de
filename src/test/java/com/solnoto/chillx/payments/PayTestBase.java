package com.solnoto.chillx.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.AppBackend;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Shared set-up of the payment area's tests: the backend stand-in on 127.0.0.1, the app pointed
 * at it before the Application is made (as StartApp does), a signed-in user, and bounded waits.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class PayTestBase {

    protected static final long USER = 1001;

    protected LocalServer server;
    protected AppBackend backend;
    protected ChillX app;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        backend = AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        app = (ChillX) RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setUserId(USER);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    protected static <A extends Activity> A start(Class<A> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    /** Requests the server received whose line contains the text. */
    protected List<String> requests(String text) {
        List<String> out = new ArrayList<String>();
        for (String r : server.requests()) {
            if (r.contains(text)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The texts the shown views under the view hold, in tree order. */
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

    /** Connects the device to a network of the given type (ConnectivityManager.TYPE_MOBILE or TYPE_WIFI). */
    protected void connect(int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /**
     * Plays the browser's part for a page of the carrier's web flow: fetches the address from the
     * server and returns where the web view goes next: the address the server redirects to, or
     * else the page's link number n (0 is its "Yes", 1 its "No"), which the user taps.
     */
    protected static String next(String url, int n) throws Exception {
        // a browser sends a space in the address as %20
        url = url.replace(" ", "%20");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            if (c.getResponseCode() / 100 == 3) {
                return new java.net.URL(new java.net.URL(url), c.getHeaderField("Location")).toString();
            }
            String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(page);
            for (int i = 0; i <= n; i++) {
                if (!m.find()) {
                    throw new AssertionError("no link " + n + " on " + url + ": " + page);
                }
            }
            return new java.net.URL(new java.net.URL(url), m.group(1).replace("&amp;", "&")).toString();
        } finally {
            c.disconnect();
        }
    }

    protected static String next(String url) throws Exception {
        return next(url, 0);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
