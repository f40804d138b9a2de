/*
 * VideoPlayer.play stores the given listener in its callback field.
 */
package com.tf.android.dash.library;

/**
 * Receives the bitrates of the loaded manifest.
 */
public interface QualityListener {
    void onQualitiesLoaded(BitrateList list);
}
