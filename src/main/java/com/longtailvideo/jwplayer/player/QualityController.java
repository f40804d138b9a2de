/*
 * Turns format arrays into video levels, audio tracks and captions, writes each list as JSON and
 * sends it to the page as a triggerEvent script tagged with the media id. The static getters fetch
 * those arrays from a PlayerWrapper by track type, and selectTrack records the page's choice here
 * and forwards it when a player is attached.
 */
package com.longtailvideo.jwplayer.player;

import com.google.android.a.s;
import com.longtailvideo.jwplayer.audio.AudioTrack;
import com.longtailvideo.jwplayer.core.ScriptCallback;
import com.longtailvideo.jwplayer.levels.QualityLevel;
import com.longtailvideo.jwplayer.levels.QualityLevelFactory;
import com.longtailvideo.jwplayer.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video qualities, audio tracks and captions of the item being played: tells the page which
 * there are and applies the page's choices to the player. Quality 0 is Auto.
 */
public final class QualityController {
    /**
     * These values index both selectedIndexes here and the track array in PlayerWrapper, so they
     * must stay 0, 1 and 2.
     */
    public static final int TRACK_VIDEO = 0;
    public static final int TRACK_AUDIO = 1;
    public static final int TRACK_TEXT = 2;

    public PlayerWrapper player;
    private final ScriptCallback javascript;
    private final String mediaId;
    public boolean tracksLoaded;
    public boolean captionsSelected;
    public int textTrackType = TRACK_TEXT;
    /** Chosen index per track type; -1 is none. */
    public int[] selectedIndexes = {0, 0, -1};
    /**
     * setQualities replaces this list rather than clearing it, so a list handed out earlier keeps
     * its old contents.
     */
    public List<QualityLevel> qualityLevels = new ArrayList<>();

    public QualityController(PlayerWrapper player, ScriptCallback javascript, String mediaId) {
        this.player = player;
        this.javascript = javascript;
        this.mediaId = mediaId;
    }

    public static s[] getQualities(PlayerWrapper player) {
        return player.getTrackFormats(TRACK_VIDEO);
    }

    public static s[] getAudioTracks(PlayerWrapper player) {
        return player.getTrackFormats(TRACK_AUDIO);
    }

    public static s[] getCaptions(PlayerWrapper player) {
        return player.getTrackFormats(TRACK_TEXT);
    }

    /** Auto first, then one level per video format. */
    public void setQualities(s[] formats) {
        // Example: two video formats give three levels, index 0 Auto and 1 and 2 the formats in
        // array order.
        qualityLevels = new ArrayList<>();
        qualityLevels.add(QualityLevelFactory.createAuto());
        for (s format : formats) {
            qualityLevels.add(QualityLevelFactory.create(format.d, format.e, format.c, null));
        }
        trigger("levels", JsonUtils.toJsonArray(qualityLevels));
    }

    public void setAudioTracks(s[] formats) {
        List<AudioTrack> tracks = new ArrayList<>();
        for (int i = 0; i < formats.length; i++) {
            AudioTrack track = new AudioTrack();
            track.name = formats[i].a;
            track.language = formats[i].j;
            // The track whose index equals the audio choice is marked default; with the initial
            // choice 0 that is the first, and an empty array sends [].
            track.defaultTrack = i == selectedIndexes[TRACK_AUDIO];
            tracks.add(track);
        }
        trigger("audioTracks", JsonUtils.toJsonArray(tracks));
    }

    public void setCaptions(s[] formats) {
        JSONArray captions = new JSONArray();
        for (s format : formats) {
            JSONObject caption = new JSONObject();
            // A failing put is only logged, so the caption is still sent, possibly without a key.
            try {
                caption.put("id", format.a);
                caption.put("label", format.j);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            captions.put(caption);
        }
        trigger("subtitlesTracks", captions);
    }

    public void selectTrack(int type, int index) {
        // Stored even with no player, and setAudioTracks reads the audio choice from here.
        selectedIndexes[type] = index;
        if (player != null) {
            player.setSelectedTrack(type, index);
            // For the text type, captionsSelected becomes whether the player now reports the
            // requested index.
            if (type == textTrackType) {
                captionsSelected = player.getSelectedTrack(type) == index;
            }
        }
    }

    private void trigger(String event, JSONArray data) {
        // data is written through JSONArray.toString, so it reaches the page as an array literal.
        javascript.executeScript("triggerEvent('" + event + "', '" + mediaId + "', " + data + ");");
    }
}
