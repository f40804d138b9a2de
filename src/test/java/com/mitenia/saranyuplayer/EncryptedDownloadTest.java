/*
 * Checks that a movie fetched by DownloadTask from a local HTTP server is written to disk at its
 * own length but with different bytes, and that EncryptedFileServer, keyed from the emulated Wi-Fi
 * MAC address, serves it back byte for byte. Each test routes bytes on the LocalServer started in
 * setUp and runs download() until the task reports 100. It then reads the file directly, or
 * fetches it through serveDecrypted() and get(). The media server and the optional file server are
 * fields so that tearDown can stop both, and fileServer stays null in tests that never serve the
 * file.
 */
package com.mitenia.saranyuplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.mitenia.saranyuplayer.server.EncryptedFileServer;
import com.mitenia.saranyuplayer.server.HttpServer;
import com.mitenia.saranyuplayer.server.PlayerBaseRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Context, the WifiManager, the main looper and the preferences used
 * below.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDownloadTest {

    private LocalServer media;
    private HttpServer fileServer;
    /**
     * Three times 4096 bytes, 12288 in all; the tests that need an uneven end add 100 or 3000
     * bytes to this length.
     */
    private final byte[] movie = new byte[3 * 4096];

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same movie on every run, and random bytes make it very unlikely
        // that the stored copy equals the plain one by chance.
        new Random(7).nextBytes(movie);
        media = LocalServer.start();
        // Requests under /media/ are answered with the whole movie and status 200, whatever their
        // headers, and the resume test depends on this.
        media.route("/media/", exchange -> LocalServer.reply(exchange, 200, "video/mp4", movie));
    }

    @After
    public void tearDown() {
        media.stop();
        // Only tests that call serveDecrypted create the file server, so it can still be null
        // here.
        if (fileServer != null) {
            fileServer.stop();
        }
    }

    /** Key and IV as the player builds them from the Wi-Fi MAC address. */
    private static String[] keyAndIv(Context context) {
        // The MAC address loses its colons and has the digits 5, 0 and 1 replaced by letters, then
        // split("") gives one string per character; index 11 is read below, so the address must
        // have 12 hex digits.
        String[] c = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                .getMacAddress().replace(":", "").replace("5", "s").replace("0", "o").replace("1", "l").split("");
        // Key and IV are each 16 of those characters taken from fixed positions, with repeats, so
        // each becomes 16 bytes in UTF-8 when serveDecrypted sets them.
        String key = c[3] + c[11] + c[6] + c[8] + c[3] + c[5] + c[10] + c[7] + c[3] + c[0] + c[9] + c[1] + c[3] + c[4] + c[10] + c[2];
        String iv = c[5] + c[11] + c[7] + c[2] + c[4] + c[6] + c[11] + c[7] + c[5] + c[0] + c[9] + c[1] + c[5] + c[3] + c[10] + c[8];
        return new String[] {key, iv};
    }

    private static byte[] get(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With no range the whole body is requested; the range test passes "bytes=5000-".
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // getInputStream throws for an error status, so a failed fetch fails the test instead of
        // returning an empty array.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Downloads the URL into the file with DownloadTask and waits until it reports 100 %; returns its reports. */
    private static List<Long> download(Context context, String path, String url) throws Exception {
        // The list is synchronized so that the listener's adds and the polling loop's contains()
        // can run on different threads.
        final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        DownloadTask task = new DownloadTask(context, path);
        // Progress values are stored as they are and any other code as its negative, so one list
        // holds both and a test can look for -NETWORK_OFF_CODE.
        task.progressListener = (code, value) -> progress.add(code == DownloadTask.PROGRESS_CODE ? value : -code);
        task.execute(url);
        // Up to 500 rounds of draining the paused main looper and sleeping 10 ms, about five
        // seconds; the list is returned even without 100, so the caller's assertion message shows
        // what was reported.
        for (int i = 0; i < 500 && !progress.contains(100L); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return progress;
    }

    /** Starts the player's decrypting file server on the folder, keyed as the player keys it; returns its base URL. */
    private String serveDecrypted(Context context, File dir) throws Exception {
        String[] keyAndIv = keyAndIv(context);
        // Only the given folder is served, on the loopback address.
        fileServer = new EncryptedFileServer("127.0.0.1", Collections.singletonList(dir));
        // Key and IV are set on the class rather than on the instance, and init() is called only
        // after both are in place.
        EncryptedFileServer.setKey(keyAndIv[0].getBytes("UTF-8"));
        EncryptedFileServer.setIv(keyAndIv[1].getBytes("UTF-8"));
        EncryptedFileServer.init();
        // Port 0 lets the system pick a free port; the real port is read back from the socket for
        // the returned URL.
        fileServer.port = 0;
        // The socket is bound and the listener thread started by hand here, and the thread is a
        // daemon so a server left running cannot keep the test JVM alive.
        fileServer.serverSocket = new ServerSocket();
        fileServer.serverSocket.bind(new InetSocketAddress(fileServer.hostname, fileServer.port));
        fileServer.listenerThread = new Thread(new PlayerBaseRunnable(fileServer));
        fileServer.listenerThread.setDaemon(true);
        fileServer.listenerThread.start();
        return "http://127.0.0.1:" + fileServer.serverSocket.getLocalPort();
    }

    @Test
    public void aDownloadedFileIsStoredEncryptedAndServedBackDecrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same Movies folder receives the download and is later handed to the file server.
        File dir = context.getExternalFilesDir("Movies");
        File file = new File(dir, "4711.mp4");
        final List<Long> progress = download(context, file.getAbsolutePath(), media.baseUrl() + "/media/4711.mp4");
        assertTrue(progress.toString(), progress.contains(100L));
        // A report of 100 is not enough on its own: the task must also never have reported the
        // network as off.
        assertFalse(progress.toString(), progress.contains((long) -DownloadTask.NETWORK_OFF_CODE));

        byte[] stored = Files.readAllBytes(file.toPath());
        // Same length but different bytes, so the stored copy is transformed without padding:
        // 12288 bytes in and 12288 out.
        assertEquals(movie.length, stored.length);
        assertFalse(Arrays.equals(movie, stored));

        String url = serveDecrypted(context, dir) + "/4711.mp4";

        // A plain request must return all 12288 original bytes, and a range from 5000, inside the
        // second 4096 bytes, must return the last 7288, so decryption has to be able to start
        // mid-file.
        assertArrayEquals(movie, get(url, null));
        assertArrayEquals(Arrays.copyOfRange(movie, 5000, movie.length), get(url, "bytes=5000-"));
    }

    @Test
    public void aMovieThatEndsInAPartBlockIsStoredAtItsOwnLength() throws Exception {
        // 12388 bytes: the movie followed by 100 zero bytes, so the end falls 100 bytes past 3 *
        // 4096.
        final byte[] longer = Arrays.copyOf(movie, movie.length + 100);
        media.route("/media/longer/", exchange -> LocalServer.reply(exchange, 200, "video/mp4", longer));
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir("Movies"), "4712.mp4");
        final List<Long> progress = download(context, file.getAbsolutePath(), media.baseUrl() + "/media/longer/4712.mp4");
        assertTrue(progress.toString(), progress.contains(100L));
        // The stored file must keep exactly the 12388 bytes that were downloaded.
        assertEquals(longer.length, file.length());
    }

    @Test
    public void aLastPartBlockThatArrivesInTwoPiecesIsServedBackDecrypted() throws Exception {
        // 15288 random bytes from a different seed, 3000 of them past the 12288 of three whole
        // 4096-byte pieces.
        final byte[] longer = new byte[movie.length + 3000];
        new Random(8).nextBytes(longer);
        media.route("/media/split/", exchange -> {
            // The declared length is the full 15288, so the client keeps reading through the
            // pause.
            exchange.sendResponseHeaders(200, longer.length);
            OutputStream out = exchange.getResponseBody();
            // The first 13288 bytes are sent and flushed, and after 300 ms the last 2000 follow,
            // so the 3000-byte tail arrives in two parts of 1000 and 2000.
            out.write(longer, 0, movie.length + 1000);
            out.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.write(longer, movie.length + 1000, 2000);
            out.close();
        });
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir("Movies");
        final List<Long> progress = download(context, new File(dir, "4714.mp4").getAbsolutePath(), media.baseUrl() + "/media/split/4714.mp4");
        assertTrue(progress.toString(), progress.contains(100L));

        // The served copy must decrypt back to all 15288 bytes even though its tail arrived in two
        // parts.
        assertArrayEquals(longer, get(serveDecrypted(context, dir) + "/4714.mp4", null));
    }

    @Test
    public void aResumeThatTheServerAnswersWithTheWholeFileStoresItOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir("Movies"), "4713.mp4");
        // A 4096-byte partial file and a long of 4096 stored under the file's path set up a
        // resume.
        Files.write(file.toPath(), new byte[4096]);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(file.getAbsolutePath(), 4096).commit();
        final List<Long> progress = download(context, file.getAbsolutePath(), media.baseUrl() + "/media/4713.mp4");
        assertTrue(progress.toString(), progress.contains(100L));
        // The server ignores Range and sends all 12288 bytes with status 200, so the file must end
        // at 12288 and not at 4096 plus 12288.
        assertEquals(movie.length, file.length());
    }
}
