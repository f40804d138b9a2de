/*
 * Builds quality levels: createAuto labels one "Auto" with width, height and bitrate all -1, and
 * create passes its arguments through unchanged.
 */
package com.longtailvideo.jwplayer.levels;

public final class QualityLevelFactory {

    public static QualityLevel createAuto() {
        return new QualityLevel(-1, -1, -1, "Auto");
    }
    public static QualityLevel create(int width, int height, int bitrate, String label) {
        return new QualityLevel(width, height, bitrate, label);
    }
}
