/*
 * Holds a selection made of an integer kind, an integer value and a quality level, all fixed at
 * construction. The nested classes group integer constants: Scope2 holds 1 to 4 and Direction
 * holds 1 and 2, each repeated in a private VALUES array.
 */
package com.longtailvideo.jwplayer.levels;

public final class LevelSelector {

    public static final class Scope2 {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        private static final int[] VALUES = {FIRST, SECOND, THIRD, FOURTH};

        protected Scope2() {}
    }

    public static final class Direction {
        public static final int FORWARD = 1;
        public static final int BACKWARD = 2;
        private static final int[] VALUES = {FORWARD, BACKWARD};

        protected Direction() {}
    }

    private final int kind;
    private final int value;
    private final QualityLevel level;

    public LevelSelector(int kind, int value, QualityLevel level) {
        this.kind = kind;
        this.value = value;
        this.level = level;
    }
}
