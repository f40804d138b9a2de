/*
 * Base for the channel tests: runs them under Robolectric with a lazily made Application and a
 * fixed screen, and adds helpers over AppRunTestBase. signIn writes the user straight into
 * UserPrefs. await and received hand off to AppRun.reached and run.asked. stopServer also clears
 * upload state that statics keep between tests.
 */
package com.solnoto.chillx.channels;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.service.VideoUploadIntentService;

import java.lang.reflect.Field;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Starts the app backend stand-in, points the app at it, then lets the Application be made. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ChannelsTestBase extends AppRunTestBase {

    /** The app's statics outlive a test in the same sandbox: uploads left queued are dropped. */
    @After
    @Override
    public void stopServer() throws Exception {
        super.stopServer();
        // The queue is a private static list, so it is reached by reflection and read through
        // get(null).
        Field queue = VideoUploadIntentService.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
        // Queued uploads are also stored in the VideoUpload table; both must be emptied, or the
        // next test would find them.
        ChillXDatabase.getInstance(app).database.execSQL("DELETE FROM VideoUpload");
    }

    /** Signs in as the given user (owner 9001 owns channel 1 in the stand-in's data). */
    protected void signIn(long userId, String name) {
        // No server call is made: the user counts as signed in from what UserPrefs holds.
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(userId);
        prefs.setUsername(name);
    }

    /** Lets background tasks and the main looper run until the condition holds (see {@link AppRun#reached}). */
    protected boolean await(Callable<Boolean> condition) throws Exception {
        return AppRun.reached(condition);
    }

    /** The paths the server received, e.g. "/service/.../getChannelTabs". */
    protected boolean received(String suffix) {
        return run.asked(suffix);
    }
}
