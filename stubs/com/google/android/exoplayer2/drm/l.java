package com.google.android.exoplayer2.drm;

import android.util.Pair;

import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's Widevine helper, under the name the code uses (the library is not
 * served): the remaining licence and playback durations of a session, in seconds.
 */
public final class l {

    private l() {
    }

    /** (licence seconds left, playback seconds left); absent values count as 0. */
    public static Pair<Long, Long> a(DrmSession<?> session) {
        Map<String, String> status = session.queryKeyStatus();
        return new Pair<>(seconds(status, "LicenseDurationRemaining"), seconds(status, "PlaybackDurationRemaining"));
    }

    private static long seconds(Map<String, String> status, String name) {
        String value = status == null ? null : status.get(name);
        return (value == null || value.isEmpty()) ? 0 : Long.parseLong(value);
    }
}
