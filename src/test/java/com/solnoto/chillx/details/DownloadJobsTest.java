/*
 * Drives the details screen and the download services under Robolectric against a local test
 * server, and checks what a download leaves behind: DownloadManager requests, started services,
 * broadcasts, the install intent, alarms, saved-item state and offline playback. downloadApp opens
 * item 401 and taps its download. Each test then changes a shadow request's status or builds a
 * service from the intent the app queued, because Robolectric records service starts instead of
 * running them. startedService drains the shared started-service queue, so a test must ask for
 * services in the order the app started them.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.mitenia.saranyuplayer.VideoPlayerWithAdPlayback;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.CancelDownloadService;
import com.solnoto.chillx.service.CheckDataUsageLimitService;
import com.solnoto.chillx.service.DownloadProgressService;
import com.solnoto.chillx.tasks.CancellableTask;
import com.solnoto.chillx.ui.DownloadProgressListener;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends DetailsTestBase {

    /** Opens the details of app item 401 and taps its download, as a user does. */
    private DetailsActivity downloadApp() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        // File id 401 is what the progress service intent later reports as contentID.
        record.setFileId(401);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        // Waits for the details from the test server to fill the title before the download is
        // tapped.
        await(() -> title.getText().length() > 0);
        // The shadow DownloadManager numbers downloads from 0, a device from 1: take id 0 first.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // This placeholder is why the tests read request 1 for the APK and expect a request count
        // of 2.
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/none")));
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        idle();
        return activity;
    }

    /** The next started service of the class, skipping the others. */
    private Intent startedService(Class<?> service) {
        Intent started;
        // Each getNextStartedService call removes the intent it returns, so services skipped here
        // are lost to later calls; null means the queue ran out without a match.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !service.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** Downloading an app item queues its APK in the DownloadManager and starts the progress service. */
    @Test
    public void appItemDownloadIsQueued() throws Exception {
        DetailsActivity activity = downloadApp();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(2, shadow.getRequestCount());
        Intent service = startedService(DownloadProgressService.class);
        assertNotNull(service);
        // A missing extra would give the default 0, so 401 shows the intent names the tapped item.
        assertEquals(401, service.getIntExtra("contentID", 0));

        // The DownloadManager saves the APK and announces it; the install intent opens that very file.
        long id = 1;
        DownloadManager.Request request = shadow.getRequest(id);
        // The shadow only records the destination and writes nothing, so the test creates the
        // parent folders and writes the bytes itself before announcing completion.
        File saved = new File(shadowOf(request).getDestination().getPath());
        byte[] apk = "PK apk bytes".getBytes(StandardCharsets.US_ASCII);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), apk);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started along the way; the loop discards them until the
        // first ACTION_VIEW.
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The data must be the FileProvider URI for the saved file under the app's authority
        // string, so the installer reads exactly the file written above.
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.authority), saved), view.getData());
        // Reading the bytes back shows that handling the completion left the file in place and
        // unchanged.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        // Install on the details screen opens the same file, and the clean-up alarm names that file.
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        // Takes the very next started activity without filtering, so this click must start the
        // install intent before any other activity.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(view.getData(), again.getData());
        int named = 0;
        // Only alarms whose intent carries a fileName extra are checked; each of those must name
        // the saved APK, and there must be at least one.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.hasExtra("fileName")) {
                assertEquals(saved.getName(), fired.getStringExtra("fileName"));
                named++;
            }
        }
        assertTrue(named > 0);
    }

    /** A finished download raises no data-usage alert: only the usage checker, which measures, may. */
    @Test
    public void finishedDownloadRaisesNoDataUsageAlert() throws Exception {
        downloadApp();
        ShadowDownloadManager shadow = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowOf(shadow.getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The service is built from the intent the app queued, and its start command is run by
        // hand with the status already set to successful.
        Robolectric.buildService(DownloadProgressService.class, startedService(DownloadProgressService.class))
                .create().startCommand(0, 1);
        // Waits until the completion broadcast shows up among the sent broadcasts; every broadcast
        // sent so far is then checked.
        assertTrue(await(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(sent.getAction())) return true;
            }
            return false;
        }));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The action is also the assert message, so a failure names the offending broadcast.
            assertFalse(sent.getAction(), sent.getAction().endsWith(".datausage"));
        }
        // The progress service intent was already taken from the queue, so the checker has to have
        // been started after it to be found here.
        assertNotNull(startedService(CheckDataUsageLimitService.class));
    }

    /** Cancelling a running app download removes it from the DownloadManager; the screen offers the item again. */
    @Test
    public void cancelRemovesTheDownload() throws Exception {
        DetailsActivity activity = downloadApp();
        ShadowDownloadManager shadow = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Marked running so the cancel acts on an active download.
        shadowOf(shadow.getRequest(1)).setStatus(DownloadManager.STATUS_RUNNING);
        activity.findViewById(R.id.imgvwCancel).performClick();
        idle();
        // The cancel button only queues the cancel service; running its start command is what
        // removes request 1.
        Intent cancel = startedService(CancelDownloadService.class);
        assertNotNull(cancel);
        Robolectric.buildService(CancelDownloadService.class, cancel).create().startCommand(0, 1);
        idle();
        assertNull(shadow.getRequest(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llContentDetailsPlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlProgressbarContainer).getVisibility());
        // no longer queued: the next start doesn't take it up again
        SavedItem saved = (SavedItem) UserPrefs.getInstance(app).getActionManager()
                .getAction(401, UserAction.ActionType.Saved);
        // Both the saved item's offline flag and the stored download count must be reset, to 0
        // after this single download.
        assertFalse(saved.offline);
        assertEquals(0, UserPrefs.getInstance(app).getDownloadCount());
    }

    /** Offline playback: a downloaded (encrypted) video plays from the app's decrypting server on 127.0.0.1. */
    @Test
    public void downloadedVideoPlaysThroughLocalServer() throws Exception {
        final byte[] movie = new byte[3 * 4096];
        // A fixed seed fills 3 × 4096 = 12288 bytes the same way on every run, so the final
        // comparison is exact.
        new Random(3).nextBytes(movie);
        // Anything under /movies/ on the test server returns these bytes, which is the file the
        // download fetches.
        server.route("/movies/", exchange -> LocalServer.reply(exchange, 200, "video/mp4", movie));
        ChillX chillX = app;
        MediaItem record = new MediaItem();
        record.setFileId(61);
        record.episode = MediaItem.VIEW_TYPE_2;
        record.setSortIndex(MediaItem.ContentCategory.video.id);
        record.setDescription("Clip 61");
        // The label holds the download URL and is passed again to recordSave as the source.
        record.setLabel(server.baseUrl() + "/movies/61.mp4");
        record.setStreamUrl("http://svu.2.apisaranyu.in/v2/clip61");
        // The app's own in-app download stores the file, as the player's download does.
        SavedItem saved = new UserActionLogger(chillX).recordSave(record, 0L, "Low", "50.1 MB", record.getLabel(), false);
        // The download task for id 61 gets a listener bound to this record and saved item, then
        // runs with the saved quality as its one argument.
        CancellableTask task = chillX.getDownloadTask(61);
        task.progressListener = new DownloadProgressListener(record, chillX, saved, task);
        AsyncTaskRunner.executeTask(task, new String[] {saved.quality});
        // The player is opened only after the stored Saved action for 61 reports ready.
        assertTrue(await(() -> ((SavedItem) UserPrefs.getInstance(chillX).getActionManager()
                .getAction(61, UserAction.ActionType.Saved)).ready));

        Intent play = new Intent(app, VideoPlayerActivity.class).putExtra("record", record);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        final VideoPlayerWithAdPlayback view = player.findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(await(() -> view.contentVideoUrl != null));
        // The player must resolve the item to the local server and the file name, not to the label
        // or the remote stream URL.
        assertEquals("http://127.0.0.1:9990/61.mp4", view.contentVideoUrl);
        // Reading through the local server must return exactly the bytes the test server sent, so
        // whatever the app stored is undone on the way out.
        try (InputStream in = new URL(view.contentVideoUrl).openStream()) {
            assertArrayEquals(movie, in.readAllBytes());
        }
    }
}
