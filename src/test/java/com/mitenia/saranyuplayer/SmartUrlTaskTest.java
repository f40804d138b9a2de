/*
 * Robolectric tests of SmartUrlTask against a local server that answers as the smart-URL service.
 * setUp points the task's static base URL at that server. resolve runs one task and waits, by
 * idling the main looper, until its listener fires. Results are checked for stream profiles,
 * adaptive streams, playback URLs and size labels, and refused requests give null.
 */
package com.mitenia.saranyuplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.SmartUrlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartUrlTaskTest {

    private LocalServer server;
    private final List<SmartUrlResult> results = new ArrayList<SmartUrlResult>();
    /**
     * Set by the listener. resolve clears it before each run, so an earlier answer is not taken
     * for the next one.
     */
    private boolean answered;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        SmartUrlService.install(server);
        // The base URL is static, so this points every task in the test at the local service.
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SmartUrlResult resolve(String smartUrl, String protocol) throws Exception {
        SmartUrlTask task = new SmartUrlTask(RuntimeEnvironment.getApplication(), smartUrl, protocol);
        // The listener records every result, null included, and flags that an answer came.
        task.listener = result -> {
            answered = true;
            results.add(result);
        };
        answered = false;
        task.execute();
        // Polls for about 5 s, idling the main looper so the task's result is delivered.
        for (int i = 0; i < 500 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answered);
        // The newest result is returned, which may be null for a refused request.
        return results.get(results.size() - 1);
    }

    @Test
    public void aSmartUrlResolvesIntoStreamProfiles() throws Exception {
        SmartUrlResult hls = resolve("http://svu.2.apisaranyu.in/v2/4711?service_id=6", "hls");
        String media = SmartUrlService.baseUrl(server) + "/media/4711/";
        // The hls answer has six profiles with file URLs under the media path, and a master
        // playlist as its first adaptive stream.
        assertEquals(6, hls.profiles.size());
        assertEquals("fn_hd_profile1", hls.profiles.get(0).profile);
        assertEquals(media + "fn_hd_profile1.m3u8", hls.profiles.get(0).url);
        assertEquals(media + "master.m3u8", hls.adaptiveStreams.get(0).url);
        // The task appends the protocol to the smart URL's query when it calls the service.
        assertTrue(server.requests().get(0).startsWith("GET /smarturl/v2/4711?service_id=6&protocol=hls"));

        SmartUrlResult download = resolve("http://svu.2.apisaranyu.in/smart/4711", "http_pd");
        // With http_pd, the fourth playback URL is an mp4 and no adaptive stream is returned.
        assertEquals(media + "fn_sd_profile5.mp4", download.playbackUrls.get(3).url);
        // 350 kbit/s for the 1200 s of the data file.
        assertEquals("50.1 MB", download.playbackUrls.get(3).label);
        assertEquals(download.playbackUrls.get(3).label, download.profiles.get(3).size);
        assertTrue(download.adaptiveStreams.isEmpty());
    }

    @Test
    public void aRefusedSmartUrlGivesNoResult() throws Exception {
        // The dash protocol on the v2 path and an unknown path with hls both end in a null result.
        assertNull(resolve("http://svu.2.apisaranyu.in/v2/4711", "dash"));
        assertNull(resolve("http://svu.2.apisaranyu.in/other/4711", "hls"));
    }
}
