/*
 * Gives the home-screen search tests a Robolectric base on a 360x640dp xhdpi screen where the
 * Application is made lazily. Its helpers forward to AppRun and to the inherited run: waiting on a
 * condition, reading the requests the server got, collecting the visible texts of an activity, and
 * taking the next started activity.
 */
package com.solnoto.chillx.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;

import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the server stand-ins, points the app at them and then makes the Application. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class HomeTestBase extends AppRunTestBase {

    /** Lets background tasks and the main looper run until the condition holds (see {@link AppRun#reached}). */
    protected static boolean waitFor(Condition condition) throws Exception {
        return AppRun.reached(condition::holds);
    }

    /**
     * Unlike a Callable, holds returns a primitive boolean and may throw, so tests can pass plain
     * lambdas; waitFor adapts it with a method reference.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Paths of requests the server received whose path contains the text. */
    protected List<String> requestsTo(String part) {
        return run.requests(part);
    }

    /** Texts of the shown text views under the view, in tree order. */
    protected static List<String> texts(View view) {
        return AppRun.texts(view);
    }

    protected static List<String> screenTexts(Activity activity) {
        // Collects texts from the view AppRun.laidOut returns for the activity, so a test reads
        // the whole screen in tree order.
        return texts(AppRun.laidOut(activity));
    }

    protected Intent nextStarted() {
        // Each call takes the next started intent, so a test reads the component and extras of the
        // activity a tap just opened.
        return AppRun.startedNow();
    }
}
