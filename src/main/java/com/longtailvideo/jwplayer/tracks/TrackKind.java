/*
 * Track categories; parseTrack upper-cases JSON "kind" to match these.
 */
package com.longtailvideo.jwplayer.tracks;

public enum TrackKind {
    CAPTIONS,
    CHAPTERS,
    THUMBNAILS
}
