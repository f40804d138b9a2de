package com.solnoto.chillx;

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
        run = new AppRun();
        server = run.server;
        backend = run.backend;
        app = run.app;
    }

    @After
    public void stopServer() throws Exception {
        run.stop();
    }
}
