/*
 * Three values fixed by the constructor: a buffer percentage, plus a position and a duration that
 * share the milliseconds unit.
 */
package com.longtailvideo.jwplayer.ads;

/**
 * Buffer fill of the current item, with its position and duration in milliseconds.
 */
public final class BufferStatus {
    private int bufferPercent;
    private long position;
    private long duration;

    public BufferStatus(int bufferPercent, long position, long duration) {
        this.bufferPercent = bufferPercent;
        this.position = position;
        this.duration = duration;
    }
}
