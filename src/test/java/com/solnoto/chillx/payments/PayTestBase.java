/*
 * Shared base for the payment tests. It runs them under Robolectric with a lazily created
 * Application and fixed screen qualifiers, and signs in a fixed user once the server is up. Most
 * helpers are thin wrappers over AppRun: draining work, bounded waits, the queue of started
 * activities, visible texts and the server's request log. next walks a carrier web flow page by
 * page over real HTTP to the local server. Tests hand each returned address to a WebView's client,
 * as a tap or a redirect would.
 */
package com.solnoto.chillx.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.model.UserPrefs;

import java.util.List;
import java.util.concurrent.Callable;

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
public abstract class PayTestBase extends AppRunTestBase {

    /**
     * The signed-in user id. Tests compare it with the userid parameter of order addresses and
     * send it when seeding actions.
     */
    protected static final long USER = 1001;

    @Before
    @Override
    public void startServer() throws Exception {
        super.startServer();
        UserPrefs.getInstance(app).setUserId(USER);
        idle();
    }

    protected static void idle() {
        AppRun.idle();
    }

    /** Lets background tasks and the main looper run until the condition holds (see {@link AppRun#until}). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        AppRun.until(condition);
    }

    /**
     * Extras are optional. setup() runs the activity through create, start and resume, and the
     * idle lets work it posts finish before the test reads its views.
     */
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
        return run.requests(text);
    }

    /** The texts the shown views under the view hold, in tree order. */
    protected static List<String> texts(View view) {
        return AppRun.texts(view);
    }

    /** Connects the device to a network of the given type (ConnectivityManager.TYPE_MOBILE or TYPE_WIFI). */
    protected void connect(int type) {
        // Replaces the active network, so code that checks for mobile data or wifi sees the given
        // type as connected.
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
        // Redirects are not followed, so a 3xx answer is returned as the web view's next address
        // instead of being fetched.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            if (c.getResponseCode() / 100 == 3) {
                // The Location header is resolved against the current address, so a relative
                // redirect becomes absolute.
                return new java.net.URL(new java.net.URL(url), c.getHeaderField("Location")).toString();
            }
            String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // The regex yields href values in page order. The loop calls find n+1 times, so for
            // n=1 it skips the first link and stops on the second. Too few links fail the test
            // with the page text.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(page);
            for (int i = 0; i <= n; i++) {
                if (!m.find()) {
                    throw new AssertionError("no link " + n + " on " + url + ": " + page);
                }
            }
            // The HTML-escaped ampersand is unescaped before resolving, so the query parameters
            // reach the server as separate values.
            return new java.net.URL(new java.net.URL(url), m.group(1).replace("&amp;", "&")).toString();
        } finally {
            // Runs whether the page was read or an exception was thrown.
            c.disconnect();
        }
    }

    /**
     * The first link, which on the carrier's page is its "Yes".
     */
    protected static String next(String url) throws Exception {
        return next(url, 0);
    }

    /**
     * Tests call this in loops until it returns null, to drain activities that earlier steps
     * started.
     */
    protected static Intent nextStarted() {
        return AppRun.startedNow();
    }
}
