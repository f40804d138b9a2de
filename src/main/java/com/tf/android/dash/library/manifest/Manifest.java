/*
 * Holds the manifest duration and the periods that the parser appends in document order after
 * construction; the list is mutable for that reason.
 */
package com.tf.android.dash.library.manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed MPD: its duration and its periods.
 */
public final class Manifest {
    /** -1 when the MPD gives no mediaPresentationDuration. */
    public final long durationMs;
    public final List<Period> periods = new ArrayList<Period>();

    public Manifest(long durationMs) {
        this.durationMs = durationMs;
    }
}
