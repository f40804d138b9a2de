/*
 * Tests of playlist parsing and JSON conversion. parsePlaylist reads a playlist document into
 * items, and toJson, fromJson and the copy constructor must all agree. PlaylistPreprocessor fills
 * in missing track kinds, and JsonUtils.parseTime turns strings of seconds into milliseconds.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.tracks.TrackKind;
import com.longtailvideo.jwplayer.utils.JsonUtils;
import com.longtailvideo.jwplayer.utils.PlaylistPreprocessor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistJsonTest {

    /**
     * Two items. The first has sources, a track without a kind, two ad entries and headers; the
     * second has a source with no file.
     */
    private static final String PLAYLIST = "{\"playlist\":[{\"title\":\"One\",\"file\":\"http://127.0.0.1/one.m3u8\","
            + "\"mediaid\":\"m1\",\"sources\":[{\"file\":\"http://127.0.0.1/one.mpd\",\"label\":\"HD\"}],"
            + "\"tracks\":[{\"file\":\"http://127.0.0.1/one.vtt\",\"label\":\"English\"}],"
            + "\"adschedule\":[{\"offset\":\"pre\",\"ad\":{\"source\":\"googima\",\"tag\":\"http://127.0.0.1/ads/pre.xml\"}},"
            + "{\"offset\":\"10\",\"type\":\"nonlinear\",\"tag\":\"http://127.0.0.1/ads/mid.xml\",\"source\":\"vast\"}],"
            + "\"httpheaders\":{\"X-Token\":\"abc\"}},"
            + "{\"title\":\"Broken, no file in its source\",\"sources\":[{\"label\":\"x\"}]}]}";

    @Test
    public void playlistAndAdScheduleRoundTripThroughJson() throws Exception {
        List<PlaylistItem> items = PlaylistItem.parsePlaylist(PLAYLIST);
        // Only the first item survives parsing; the one whose source lacks a file is left out.
        assertEquals(1, items.size());
        JSONObject first = items.get(0).toJson();
        // The pre-roll with the googima source sets hasimapreroll, and useswidevine is written as
        // false for this item.
        assertTrue(first.getBoolean("hasimapreroll"));
        assertFalse(first.getBoolean("useswidevine"));

        JSONArray schedule = first.getJSONArray("adschedule");
        assertEquals(2, schedule.length());
        // The googima source is written back as ima, and the second entry's type stays nonlinear.
        assertEquals("ima", schedule.getJSONObject(0).getJSONObject("ad").getString("source"));
        assertEquals("nonlinear", schedule.getJSONObject(1).getString("type"));

        // What toJson writes, fromJson reads back to the same item.
        PlaylistItem again = PlaylistItem.fromJson(new JSONObject(first.toString()));
        // Reading toJson's output back and writing it again, or copying the item, must give the
        // same string. A field added to one of these paths therefore needs adding to the others
        // too.
        assertEquals(first.toString(), again.toJson().toString());
        assertEquals(first.toString(), new PlaylistItem(items.get(0)).toJson().toString());
    }

    @Test
    public void anAdEntryWithoutASourceStillGoesToJson() throws Exception {
        PlaylistItem item = PlaylistItem.fromJson(new JSONObject("{\"file\":\"http://127.0.0.1/one.mp4\","
                + "\"adschedule\":[{\"offset\":\"pre\",\"tag\":\"http://127.0.0.1/ads/pre.xml\"}]}"));
        JSONObject entry = item.toJson().getJSONArray("adschedule").getJSONObject(0);
        assertEquals("pre", entry.getString("offset"));
        // With no ad object in the input, the entry keeps its offset and toJson writes no ad key.
        assertFalse(entry.has("ad"));
    }

    @Test
    public void preprocessingGivesKindlessTracksTheCaptionsKind() {
        PlaylistItem item = PlaylistItem.parsePlaylist(PLAYLIST).get(0);
        // Parsing leaves the kind null; only preprocess sets it to CAPTIONS.
        assertEquals(null, item.getTracks().get(0).kind);
        PlaylistPreprocessor.preprocess(item);
        assertEquals(TrackKind.CAPTIONS, item.getTracks().get(0).kind);
    }

    @Test
    public void timesAreSecondsTurnedIntoMilliseconds() {
        // Seconds become milliseconds: 12.5 gives 12500 and 0 gives 0. Text that is not a number
        // throws NumberFormatException.
        assertEquals(12500L, JsonUtils.parseTime("12.5"));
        assertEquals(0L, JsonUtils.parseTime("0"));
        try {
            JsonUtils.parseTime("soon");
            org.junit.Assert.fail();
        } catch (NumberFormatException expected) {
        }
    }
}
