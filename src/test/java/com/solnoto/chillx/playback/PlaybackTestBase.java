/*
 * Gives the playback tests three helpers. One runs the app's queued work through AppRun. One waits
 * on a condition through AppRun. One builds a MediaItem that a test can then adjust before playing
 * it. waitFor adapts a BooleanSupplier to AppRun.reached, and its caller only ever sees
 * InterruptedException or an unchecked exception.
 */
package com.solnoto.chillx.playback;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.model.MediaItem;

import java.util.function.BooleanSupplier;

/** Starts the server stand-ins, points the app at them and only then has the Application made. */
public abstract class PlaybackTestBase extends AppRunTestBase {

    protected static void idle() {
        AppRun.idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds (see {@link AppRun#reached}). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        try {
            return AppRun.reached(condition::getAsBoolean);
        } catch (InterruptedException | RuntimeException e) {
            // Interruptions and unchecked failures pass through unchanged, so the test reports the
            // original exception.
            throw e;
        } catch (Exception e) {
            // Any other checked exception is wrapped, which keeps the throws clause to
            // InterruptedException alone.
            throw new IllegalStateException(e);
        }
    }

    /** A streamed item of the given view type with a smart URL at the stand-in. */
    protected static MediaItem item(int id, int type) {
        MediaItem item = new MediaItem();
        item.setFileId(id);
        // episode carries the view type, which tests pass as MediaItem constants such as
        // VIEW_TYPE_0 or VIEW_TYPE_7.
        item.episode = type;
        item.setDescription("Clip " + id);
        item.title = "Clip " + id;
        item.setStreamUrl("http://svu.2.apisaranyu.in/v2/clip" + id);
        return item;
    }
}
