package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's keys-expired error (the library is not served).
 */
public final class KeysExpiredException extends Exception {
}
