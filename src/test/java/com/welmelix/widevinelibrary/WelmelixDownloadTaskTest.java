/*
 * Robolectric tests for WelmelixDownloadTask, which downloads a DASH manifest and its segments
 * from a LocalServer running DrmLicenceServer and reports through WelmelixDownloadEventListener.
 * Each callback appends a short string to events, and the tests assert on the order and content of
 * that list. run executes the task, waits up to 20 s for its result, then idles the main looper so
 * callbacks posted through the main-looper Handler arrive before the assertions. The cases are a
 * full download, a missing manifest, a resume where the server ignores Range, and termination
 * before any segment.
 */
package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.DrmLicenceServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelmelixDownloadTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback strings in the order the callbacks ran.
     */
    private final List<String> events = new ArrayList<>();
    private LocalServer server;
    private WelmelixDownloadTask task;

    private final WelmelixDownloadTask.WelmelixDownloadEventListener listener =
            new WelmelixDownloadTask.WelmelixDownloadEventListener() {
                @Override
                public void onPreExecute() {
                    events.add("start");
                }

                @Override
                public void onProgressUpdate(String contentName, long downloaded, long totalBytes, int progress, int index) {
                    // For example, "progress movie-42 0 12000/12000 100%" means the file at index
                    // 0 finished with 12000 of 12000 bytes.
                    events.add("progress " + contentName + " " + index + " " + downloaded + "/" + totalBytes + " " + progress + "%");
                }

                @Override
                public void onPostExecute() {
                    events.add("done");
                }

                @Override
                public void onNetworkError(NetworkConnectedException e) {
                    events.add("network error");
                }

                @Override
                public void onWelmelixDownloadError(WelmelixDownloadException e) {
                    events.add("error");
                }

                @Override
                public void onCancelled() {
                    events.add("cancelled");
                }
            };

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        DrmLicenceServer.install(server);
        // Write permission to external storage is granted before each test; the task's files sit
        // under the external files directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Uri manifest() {
        return Uri.parse(server.baseUrl() + DrmLicenceServer.CONTENT_PATH + "manifest.mpd");
    }

    private void run() throws Exception {
        // The timed get throws TimeoutException if the task hangs, failing the test instead of
        // blocking it.
        task.execute().get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheManifestAndItsSegmentsWithProgressThenMovesThemInPlace() throws Exception {
        task = new WelmelixDownloadTask(context, manifest(), "movie-42", false, listener, new Handler(Looper.getMainLooper()));
        run();

        assertEquals("start", events.get(0));
        // Two files are reported, at index 0 with 12000 bytes and at index 1 with 5000 bytes, and
        // each reaches 100%.
        assertTrue(events.toString(), events.contains("progress movie-42 0 12000/12000 100%"));
        assertTrue(events.toString(), events.contains("progress movie-42 1 5000/5000 100%"));
        assertEquals("done", events.get(events.size() - 1));

        // getLocalUri gives the stored manifest's path. Its parent folder holds every downloaded
        // file, and each is compared byte for byte with the copy in contentDir.
        File local = new File(task.getLocalUri(manifest(), "movie-42").getPath());
        assertTrue(local.isFile());
        for (String name : new String[] {"manifest.mpd", "video.m4s", "audio.m4s"}) {
            assertArrayEquals(name, Files.readAllBytes(new File(DrmLicenceServer.contentDir, name).toPath()),
                    Files.readAllBytes(new File(local.getParentFile(), name).toPath()));
        }
        assertTrue(task.isDownloadCompleted());
        // removeDownloadContent removes the whole content folder, not only its files.
        task.removeDownloadContent();
        assertFalse(local.getParentFile().exists());
    }

    @Test
    public void aFailedDownloadIsNotMovedInPlaceNorReportedDone() throws Exception {
        Uri missing = Uri.parse(server.baseUrl() + DrmLicenceServer.CONTENT_PATH + "missing.mpd");
        task = new WelmelixDownloadTask(context, missing, "movie-44", false, listener, new Handler(Looper.getMainLooper()));
        run();

        // A 404 on the manifest ends with a network error and no done. The movie-44 folder never
        // exists, so nothing partial is left in place.
        assertEquals("[start, network error]", events.toString());
        assertFalse(new File(task.getLocalUri(missing, "movie-44").getPath()).getParentFile().exists());
    }

    @Test
    public void aResumeThatGetsTheWholeFileStartsTheFileAnew() throws Exception {
        // A server that ignores Range answers 200 with the whole file.
        server.route("/whole/", exchange -> LocalServer.reply(exchange, 200, "video/mp4",
                Files.readAllBytes(new File(DrmLicenceServer.contentDir, "manifest.mpd").toPath())));
        Uri whole = Uri.parse(server.baseUrl() + "/whole/manifest.mpd");
        // A 2-byte partial manifest is left at movie-45's download path, so the task finds an
        // earlier download to resume.
        File partial = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "movie-45/manifest.mpd");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[] {'<', '?'});
        task = new WelmelixDownloadTask(context, whole, "movie-45", false, listener, new Handler(Looper.getMainLooper()));
        run();

        // The server answers 200 with the whole file, so the task must write it from the start.
        // Appending it after the two old bytes would not match the source.
        assertEquals("done", events.get(events.size() - 1));
        assertArrayEquals(Files.readAllBytes(new File(DrmLicenceServer.contentDir, "manifest.mpd").toPath()),
                Files.readAllBytes(new File(task.getLocalUri(whole, "movie-45").getPath()).toPath()));
    }

    @Test
    public void terminateStopsTheDownloadBeforeAnySegment() throws Exception {
        // This wrapper forwards every callback to listener, but calls terminate inside
        // onPreExecute, before any segment is requested.
        task = new WelmelixDownloadTask(context, manifest(), "movie-43", false, new WelmelixDownloadTask.WelmelixDownloadEventListener() {
            @Override
            public void onPreExecute() {
                listener.onPreExecute();
                task.terminate();
            }

            @Override
            public void onProgressUpdate(String contentName, long downloaded, long totalBytes, int progress, int index) {
                listener.onProgressUpdate(contentName, downloaded, totalBytes, progress, index);
            }

            @Override
            public void onPostExecute() {
                listener.onPostExecute();
            }

            @Override
            public void onNetworkError(NetworkConnectedException e) {
                listener.onNetworkError(e);
            }

            @Override
            public void onWelmelixDownloadError(WelmelixDownloadException e) {
                listener.onWelmelixDownloadError(e);
            }

            @Override
            public void onCancelled() {
                listener.onCancelled();
            }
        }, new Handler(Looper.getMainLooper()));
        run();

        // Termination must produce cancelled and no done, no request in requests() may end in
        // .m4s, and isDownloadCompleted must stay false.
        assertTrue(events.toString(), events.contains("cancelled"));
        assertFalse(events.toString(), events.contains("done"));
        for (String request : server.requests()) {
            assertFalse(request, request.endsWith(".m4s"));
        }
        assertFalse(task.isDownloadCompleted());
    }
}
