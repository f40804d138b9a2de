package com.solnoto.chillx.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.model.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-ins, points the app at them and then has the Application made. The app's
 * singletons that Robolectric keeps between tests of one sandbox are cleared first.
 */
public abstract class ProfileTestBase {

    protected LocalServer server;
    protected ChillX app;
    protected long userId;

    @Before
    public void startApp() throws Exception {
        clear(UserPrefs.class, "instance", null);
        clear(ChillXDatabase.class, "instance", null);
        clear(AlertDialogFragment.class, "instance", null);
        clear(AlertDialogFragment.class, "isShowing", false);
        server = LocalServer.start();
        AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        SmartUrlService.install(server);
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
        app = (ChillX) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the app's threads and main looper in steps until the condition holds (at most 30 s). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    protected boolean received(String endpoint) {
        for (String request : server.requests()) {
            if (request.contains(endpoint)) {
                return true;
            }
        }
        return false;
    }

    /** Makes a user the server knows, named, who liked a movie (101) and a game (301). */
    protected void signUp() throws Exception {
        userId = api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809").getLong("USER_ID");
        api("V2_15_Set_UserProfile", "UserID=" + userId + "&username=Asha");
        JSONArray actions = new JSONArray();
        for (int id : new int[]{101, 301}) {
            actions.put(new JSONObject().put("UserID", userId).put("PContentID", id).put("ActionType", "Liked")
                    .put("Remark", "").put("Datetime", System.currentTimeMillis()));
        }
        api("V2_19_Set_UserActions", "UserID=" + userId + "&UserActions="
                + URLEncoder.encode(new JSONObject().put("Actions", actions).toString(), "UTF-8"));
        UserPrefs.getInstance(app).setUserId(userId);
    }

    protected JSONObject api(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/V2/" + name + ".php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
