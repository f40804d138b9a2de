/*
 * Media formats a Source can have; parsing maps "m3u8" to HLS.
 */
package com.longtailvideo.jwplayer.playlist;

public enum SourceType {
    HLS,
    MP4,
    @Deprecated M3U8,
    ISM,
    MPD,
    AAC,
    MP3,
    WEBM,
    MPEG
}
