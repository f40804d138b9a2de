/*
 * Walks an item's tracks in place, giving each kind-less track the default kind and leaving tracks
 * that already have one as they are.
 */
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.tracks.Track;

import java.util.List;

/**
 * Fills in what the page leaves out of playlist items before listeners see them: a text track
 * without a kind is a captions track (Track.DEFAULT_KIND).
 */
public final class PlaylistPreprocessor {

    private PlaylistPreprocessor() {
    }

    public static void preprocess(PlaylistItem item) {
        preprocessCaptions(item.getTracks());
    }

    public static void preprocessCaptions(List<Track> tracks) {
        // Changes the Track objects directly; a null list or null element throws
        // NullPointerException.
        for (Track track : tracks) {
            if (track.kind == null) {
                track.kind = Track.DEFAULT_KIND;
            }
        }
    }
}
