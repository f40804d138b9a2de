package com.google.android.exoplayer2.g;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.e.m;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's mapping track selector, under the names the code uses (the library is
 * not served): {@link #a} the selection overrides per renderer, {@link #b} the renderers switched
 * off, {@link #c} the track information of the current media (null until a renderer reports it;
 * the stand-in player reports none).
 */
public abstract class e {

    public final SparseArray<Map<m, b_2>> a = new SparseArray<>();
    public final SparseBooleanArray b = new SparseBooleanArray();
    public a_2 c;

    /** Switches a renderer off or on. */
    public final void a(int rendererIndex, boolean disabled) {
        b.put(rendererIndex, disabled);
    }

    /** Forces a selection on a renderer's track groups. */
    public final void a(int rendererIndex, m groups, b_2 override) {
        Map<m, b_2> overrides = a.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            a.put(rendererIndex, overrides);
        }
        overrides.put(groups, override);
    }

    /** Drops a renderer's forced selections. */
    public final void a(int rendererIndex) {
        a.remove(rendererIndex);
    }

    /**
     * Track information per renderer: {@link #b} its track groups, {@link #c} its support for
     * mixing MIME types, {@link #d} its support of each track (low two bits 3: handled; bits 0xc: adaptive support).
     */
    public static final class a_2 {
        public final m[] b;
        public final int[] c;
        public final int[][][] d;

        public a_2(m[] trackGroups, int[] mixedMimeTypeSupport, int[][][] formatSupport) {
            this.b = trackGroups;
            this.c = mixedMimeTypeSupport;
            this.d = formatSupport;
        }

        public int a(int rendererIndex, int groupIndex, int trackIndex) {
            return d[rendererIndex][groupIndex][trackIndex] & 3;
        }
    }

    /** A forced selection: {@link #b} the group, {@link #c} its tracks. */
    public static final class b_2 {
        public final g.a_2 a;
        public final int b;
        public final int[] c;

        public b_2(g.a_2 factory, int groupIndex, int... tracks) {
            this.a = factory;
            this.b = groupIndex;
            this.c = tracks;
        }
    }
}
