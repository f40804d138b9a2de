/*
 * Describes an ad break by source, type, duration, position and sequence; parseTimedAdBreak
 * requires "duration" and "position" strings and converts them through JsonUtils.parseTime.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.AdSource;

public final class TimedAdBreak {
    private AdSource creative;
    private String creativeType;
    private long duration;
    private long position;
    /**
     * Set to -1 when the JSON has no "sequence".
     */
    private int sequence;
    private String tag;

    public TimedAdBreak(AdSource creative, String creativeType, long duration, long position, int sequence, String tag) {
        this.creative = creative;
        this.creativeType = creativeType;
        this.duration = duration;
        this.position = position;
        this.sequence = sequence;
        this.tag = tag;
    }
}
