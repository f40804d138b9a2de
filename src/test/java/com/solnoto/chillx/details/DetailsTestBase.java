/*
 * Base for the details tests: it turns on lazy Application creation and gives subclasses short
 * names for AppRun's idle and wait helpers.
 */
package com.solnoto.chillx.details;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;

import java.util.concurrent.Callable;

import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the server stand-ins, points the app at them, then makes the Application. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class DetailsTestBase extends AppRunTestBase {

    protected static void idle() {
        AppRun.idle();
    }

    /** Lets background tasks and the main looper run until the condition holds (see {@link AppRun#reached}). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        // Returns whether the condition became true, so callers can assert on the result or ignore
        // it.
        return AppRun.reached(condition);
    }
}
