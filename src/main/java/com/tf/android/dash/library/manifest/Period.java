/*
 * One manifest period: its id and the video and audio adaptation sets the parser files under it.
 * Sets of other types are not kept here.
 */
package com.tf.android.dash.library.manifest;

import java.util.ArrayList;
import java.util.List;

public final class Period {
    public final String id;
    public final List<AdaptationSet> videoSets = new ArrayList<AdaptationSet>();
    public final List<AdaptationSet> audioSets = new ArrayList<AdaptationSet>();

    public Period(String id) {
        this.id = id;
    }
}
