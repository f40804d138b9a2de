package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of similar content under a series: how the row is displayed, its items, and whether
 * more can be shown.
 */
public class SimilarGroup implements Serializable {
    public String displayFlag;
    public List<MediaItem> items = new ArrayList<>();
    public boolean showMore;
}
