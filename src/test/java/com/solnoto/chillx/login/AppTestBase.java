/*
 * Every test gets a fresh AppRun before it runs, and its server and backend are exposed to
 * subclasses; with lazy loading on, the Application exists only from the test's first app(). After
 * the test, stopServer waits for the app's task executor to go idle and then stops the run.
 * runUntil, requests and awaitRequest wait on or count the calls the server received, and
 * nextStarted and started walk the activities the app opened.
 */
package com.solnoto.chillx.login;

import android.content.Intent;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.AppBackend;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Shared set-up of the login, shell and background tests: a fresh app backend stand-in on
 * 127.0.0.1 for each test, the app pointed at it before the Application is made, and a bounded
 * wait that lets the app's tasks and the main looper run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /**
     * Both come from run; tests read server.requests() for failure messages and the backend's
     * recorded state, such as smsSent and user(...).
     */
    protected LocalServer server;
    protected AppBackend backend;

    protected AppRun run;

    @Before
    public void startServer() throws Exception {
        // The Application is made at the test's first app().
        run = new AppRun(false);
        server = run.server;
        backend = run.backend;
    }

    @After
    public void stopServer() throws Exception {
        // The app's background tasks of this test end before the next test's app is made.
        Field field = AsyncTaskRunner.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        // Polls at most 100 times, 100 ms apart, so it waits about 10 s at most; if tasks are
        // still active after that, the run is stopped anyway.
        for (int i = 0; i < 100 && executor.getActiveCount() > 0; i++) {
            Thread.sleep(100);
        }
        run.stop();
    }

    protected ChillX app() {
        ChillX app = (ChillX) RuntimeEnvironment.getApplication();
        // The first call creates the Application; AppRun.idle then runs before the test goes on,
        // so work queued during creation gets its turn.
        AppRun.idle();
        return app;
    }

    /** Runs the app's threads and the main looper in steps until the condition holds (see {@link AppRun#reached}). */
    protected boolean runUntil(Callable<Boolean> condition) throws Exception {
        return AppRun.reached(condition);
    }

    /** Creates a user on the server, as the app's first start does, and returns its id. */
    protected long createServerUser() throws Exception {
        // Calls the user-creation endpoint directly with a fixed device id and reads USER_ID from
        // the JSON answer; tests store it with setUserId to start as an existing user.
        return run.api("V2_01_Get_UserIDCreation", "IMEI1=test-device").getLong("USER_ID");
    }

    /** The number of requests the server received whose URI holds the text. */
    protected int requests(String text) {
        return run.requests(text).size();
    }

    /** Waits for a request to the endpoint; fails, naming the requests that came, if none does. */
    protected void awaitRequest(final String text) throws Exception {
        boolean came = runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is taken again on every poll, so a request that arrives while runUntil
                // is stepping is seen.
                return requests(text) > 0;
            }
        });
        // On a timeout the error lists every request the server did get, which shows a misnamed or
        // missing endpoint at once.
        if (!came) {
            throw new AssertionError("no " + text + " request; the server had " + server.requests());
        }
    }

    /** The next activity the app started, skipping none; null if none. */
    protected Intent nextStarted() {
        return AppRun.startedNow();
    }

    /** The next started activity's class name that is the given one, looking through all started. */
    protected Intent started(Class<?> screen) {
        // Each nextStarted call consumes one intent, so starts of other screens are dropped while
        // searching, and a second call for the same screen finds only a later start.
        for (Intent i; (i = nextStarted()) != null; ) {
            // Intents without a component, such as ones built with only an action, are skipped
            // instead of causing a failure.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }
}
