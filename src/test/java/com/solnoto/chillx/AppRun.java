package com.solnoto.chillx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.config.DrmConfig;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.DrmLicenceServer;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the server stand-ins on 127.0.0.1 with the app pointed at them before
 * the Application is made (the test classes load it lazily), and a wait that lets the app's own
 * threads and the main looper run.
 */
public final class AppRun {

    public final LocalServer server;
    public final AppBackend backend;
    /** The Application, or null where it is left to be made at first use. */
    public final ChillX app;

    public AppRun() throws Exception {
        this(true);
    }

    /** With makeApp false the Application is made only where the test first uses it. */
    public AppRun(boolean makeApp) throws Exception {
        // This must come first, so that the Application made below builds its singletons from
        // scratch.
        freshProcess();
        server = LocalServer.start();
        backend = AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        // These static URL fields are set before the Application is fetched; an app made earlier
        // would keep the previous server's addresses.
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        SmartUrlService.install(server);
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
        DrmLicenceServer.install(server);
        DrmConfig.licenseUrl = server.baseUrl() + DrmLicenceServer.LICENCE_PATH;
        DrmConfig.licenseKey = DrmLicenceServer.siteSetting("key");
        DrmConfig.providerName = DrmLicenceServer.siteSetting("provider");
        // Under lazy application loading, getApplication is the call that creates the Application,
        // so the app starts here, after every URL above is in place.
        app = makeApp ? (ChillX) RuntimeEnvironment.getApplication() : null;
        if (makeApp) {
            // Runs the work the Application posted to the main looper while it started.
            idle();
        }
    }

    /**
     * The app keeps its preferences, database, local broadcast receivers and crash-reporting
     * framework in singletons, which outlive a test in Robolectric's sandbox; a test's Application starts them afresh, as a new
     * process would.
     */
    public static void freshProcess() throws Exception {
        // Each pair names a class and one of its static fields, which is set to null.
        // Class.forName or getDeclaredField throws if either is missing, so the setup of every
        // test then fails.
        for (String[] field : new String[][] {{"com.solnoto.chillx.model.UserPrefs", "instance"},
                {"com.solnoto.chillx.database.ChillXDatabase", "instance"},
                {"com.solnoto.chillx.fragment.AlertDialogFragment", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
                {"io.a.a.a.c_2", "singleton"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the folders of the first test that used it; each test has its own
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        java.lang.reflect.Field showing =
                com.solnoto.chillx.fragment.AlertDialogFragment.class.getDeclaredField("isShowing");
        showing.setAccessible(true);
        // Resets the flag, so a dialog shown in an earlier test does not seem to be showing in
        // this one.
        showing.set(null, false);
    }

    public void stop() {
        // the app's tasks finish before the next test's app starts, so none of them makes a
        // singleton of this app again after freshProcess
        for (java.util.concurrent.Executor pool : new java.util.concurrent.Executor[] {
                android.os.AsyncTask.THREAD_POOL_EXECUTOR, taskPool()}) {
            // Both executors are cast to ThreadPoolExecutor; any other kind would throw a
            // ClassCastException here.
            java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) pool;
            // Polls every 20 ms for up to 10 s per pool. getActiveCount counts only tasks that are
            // running, so tasks still queued are not waited for, and an interrupt ends the wait at
            // once.
            for (long end = System.currentTimeMillis() + 10000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        server.stop();
    }

    private static java.util.concurrent.Executor taskPool() {
        try {
            // Reads AsyncTaskRunner's static executor field; a missing field is rethrown as
            // IllegalStateException.
            java.lang.reflect.Field pool = com.solnoto.chillx.util.AsyncTaskRunner.class.getDeclaredField("executor");
            pool.setAccessible(true);
            return (java.util.concurrent.Executor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        // Runs everything already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds; fails if it never does (see {@link #reached}). */
    public static void until(Callable<Boolean> condition) throws Exception {
        if (!reached(condition)) {
            throw new AssertionError("the app never got there");
        }
    }

    /** Runs the app in steps (main looper 250 ms on, then its threads 100 ms) until the condition holds (at least 120
     * steps and 30 s before it gives up); whether it came to hold. */
    public static boolean reached(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The loop goes on while fewer than 120 steps have run or the 30 s have not passed, so it
        // gives up only when both are spent. At about 100 ms of sleep per step, 120 steps take
        // about 12 s, so the deadline usually decides.
        for (int step = 0; step < 120 || System.currentTimeMillis() < end; step++) {
            // Moves the main looper's clock forward 250 ms and runs whatever falls due in that
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) {
                return true;
            }
            // The real sleep gives the app's background threads time to finish network work and
            // post their results.
            Thread.sleep(100);
        }
        return false;
    }

    /** The next activity the app started, waiting for it. */
    public Intent nextStarted() throws Exception {
        // A one-element array, because the anonymous Callable cannot assign to a local variable.
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call removes the intent it returns from the queue, so the intent found here
                // is kept and a later call moves on to the next one.
                started[0] = startedNow();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The next activity the app started, or null if it started none (no wait). */
    public static Intent startedNow() {
        // Also removes the intent it returns, so a second call returns the activity started after
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** True once the server stand-in was asked for the endpoint. */
    public boolean asked(String endpoint) {
        return !requests(endpoint).isEmpty();
    }

    /** The requests the server stand-in received whose line holds the text. */
    public List<String> requests(String text) {
        List<String> out = new ArrayList<String>();
        for (String request : server.requests()) {
            // A plain substring match, so an endpoint fragment such as an API name matches any
            // request line that contains it.
            if (request.contains(text)) {
                out.add(request);
            }
        }
        return out;
    }

    /** Posts the form to the backend stand-in's API call of the name, as the app does, and returns its answer. */
    public JSONObject api(String name, String form) throws Exception {
        // Builds the same path shape the app uses: the server base, then /api/V2/, the name, and
        // .php.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/V2/" + name + ".php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws here on an error status, so only successful answers reach the
        // parser.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        // The body must be a single JSON object; anything else throws a JSONException.
        return new JSONObject(body.toString("UTF-8"));
    }

    /** The texts the shown views of the screen show, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        // With onScreen true, a text counts only if its view has a visible rectangle, which needs
        // the layout done by laidOut.
        texts(laidOut(activity), true, out);
        return out;
    }

    /** The texts of the text views under the view that are not hidden, in tree order (on screen or not). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        texts(view, false, out);
        return out;
    }

    /** The screen's window, measured and laid out at 720 x 1280. */
    public static View laidOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at 720 by 1280 gives every view real bounds, so
        // getGlobalVisibleRect can tell which views are on screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return decor;
    }

    private static void texts(View view, boolean onScreen, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning here also skips the children, so a view that is GONE or INVISIBLE hides
            // its whole subtree.
            return;
        }
        // Empty texts are skipped; in onScreen mode, views laid out entirely outside the window
        // are skipped as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), onScreen, out);
            }
        }
    }

    /** The first list view in the view's tree (a dialog's list), or null. */
    public static ListView listIn(View view) {
        // The search is depth-first, so the first ListView in tree order wins, even when a later
        // one is nested less deeply.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
