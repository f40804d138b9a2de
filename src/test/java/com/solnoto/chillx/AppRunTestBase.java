/*
 * Gives each test in a subclass its own AppRun: the run is built before the test, its server,
 * backend and Application are copied into protected fields, and it is stopped after the test.
 * nextStartedCopy passes a started intent through a Parcel, so extras that cannot survive
 * parcelling show up as they would on a device.
 */
package com.solnoto.chillx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.solnoto.chillx.app.ChillX;

import localserver.AppBackend;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;

/** What the area test bases share: each test runs the app on its own {@link AppRun}. */
public abstract class AppRunTestBase {

    protected AppRun run;
    protected LocalServer server;
    protected AppBackend backend;
    protected ChillX app;

    @Before
    public void startServer() throws Exception {
        // The no-argument constructor creates the Application at once, so app is never null in the
        // tests.
        run = new AppRun();
        server = run.server;
        backend = run.backend;
        app = run.app;
    }

    @After
    public void stopServer() throws Exception {
        run.stop();
    }

    /** The screen the app started, with its extras carried across as Android carries them (a copy). */
    protected Intent nextStartedCopy() {
        Parcel parcel = Parcel.obtain();
        // This removes the intent from Robolectric's queue. If no activity was started, the null
        // intent makes this call throw a NullPointerException.
        shadowOf(app).getNextStartedActivity().writeToParcel(parcel, 0);
        // The position is rewound to 0 after writing, or reading would start at the end of the
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
