package com.solnoto.chillx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the server stand-ins on 127.0.0.1 with the app pointed at them before
 * the Application is made (the test classes load it lazily), and a wait that lets the app's own
 * threads and the main looper run.
 */
public final class AppRun {

    public final LocalServer server;
    public final ChillX app;

    public AppRun() throws Exception {
        freshProcess();
        server = LocalServer.start();
        AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        com.dorvero.android.ads.net.AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        app = (ChillX) RuntimeEnvironment.getApplication();
        idle();
    }

    /**
     * The app keeps its preferences, database, local broadcast receivers and crash-reporting
     * framework in singletons, which outlive a test in Robolectric's sandbox; a test's Application starts them afresh, as a new
     * process would.
     */
    public static void freshProcess() throws Exception {
        for (String[] field : new String[][] {{"com.solnoto.chillx.model.UserPrefs", "instance"},
                {"com.solnoto.chillx.database.ChillXDatabase", "instance"},
                {"com.solnoto.chillx.fragment.AlertDialogFragment", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
                {"io.a.a.a.c_2", "singleton"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field showing =
                com.solnoto.chillx.fragment.AlertDialogFragment.class.getDeclaredField("isShowing");
        showing.setAccessible(true);
        showing.set(null, false);
    }

    public void stop() {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app in steps of 100 ms (its threads) and 250 ms (main looper) until the condition holds (at least
     * 120 steps and 30 s before it gives up). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (int step = 0; step < 120 || System.currentTimeMillis() < end; step++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        throw new AssertionError("the app never got there");
    }

    /** The next activity the app started, waiting for it. */
    public Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** True once the server stand-in was asked for the endpoint. */
    public boolean asked(String endpoint) {
        for (String request : server.requests()) {
            if (request.contains(endpoint)) {
                return true;
            }
        }
        return false;
    }

    /** The texts the shown views of the screen show, in tree order. */
    public static List<String> texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        List<String> out = new ArrayList<String>();
        texts(decor, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
