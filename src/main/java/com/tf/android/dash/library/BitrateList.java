/*
 * A plain holder of public fields with no logic; its builder fills the arrays and lists, and it is
 * passed whole to QualityListener.
 */
package com.tf.android.dash.library;

import com.tf.android.dash.library.manifest.AdaptationSet;

import java.util.List;

/**
 * Track information of the first period of a loaded manifest.
 */
public final class BitrateList {
    /** Video bitrates of the selected video set, in manifest order. */
    public int[] bitrates;
    public int[] audioBitrates;
    public List audioFormats;
    public List videoFormats;
    public List<AdaptationSet> videoSets;
    public List<AdaptationSet> audioSets;
}
