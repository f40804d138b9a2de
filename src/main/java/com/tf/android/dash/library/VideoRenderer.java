/*
 * Holds the video track's state for a DASH manifest: the output surface, the adaptation set in
 * use, an optional fixed bitrate and the format picked from that set. The constructor and every
 * message that changes the set or the bitrate run select(). select() picks a representation's
 * format and, when its width or height differs from the last pick, posts a SizeReport to the main
 * thread for the listener. Surface messages only store the surface, and onSurfaceDestroyed clears
 * it, so a new surface message is needed after the surface is destroyed.
 */
package com.tf.android.dash.library;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tf.android.dash.library.manifest.AdaptationSet;
import com.tf.android.dash.library.manifest.Format;
import com.tf.android.dash.library.manifest.Manifest;
import com.tf.android.dash.library.manifest.Representation;

import java.util.Hashtable;

/**
 * The video renderer: it holds the surface, the chosen video set and the representation played
 * from it, and reports the video size of each new choice. It draws nothing itself.
 * Messages: 0 = switch set (TRACK, PERIOD), 1 = surface, 2 = fix a bitrate, 3 = adaptive choice.
 */
public final class VideoRenderer implements Renderer {

    static final int MSG_SET_TRACK = 0;
    static final int MSG_SET_SURFACE = 1;
    static final int MSG_FIX_BITRATE = 2;
    static final int MSG_AUTO = 3;

    /** Share of the measured bandwidth that an adaptive choice may use. */
    private static final float BANDWIDTH_FRACTION = 0.75f;

    private final SurfaceListener listener;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor's select() posts the first size report.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Manifest manifest;
    /**
     * Bits per second measured while the manifest loaded. The field is final, so adaptive choices
     * for this renderer always use this one measurement.
     */
    private final long bandwidth;

    /**
     * Volatile, so a surface written by handleMessage is seen by threads that read it without
     * locking.
     */
    private volatile Surface surface;
    private AdaptationSet set;
    /**
     * 0 means adaptive, and a positive value pins the representation with exactly this bitrate. It
     * is kept across set switches, so a new set without that bitrate falls back to its lowest one.
     */
    private int fixedBitrate;
    /**
     * Volatile for the same reason as surface: select() writes it and other threads may read it.
     */
    volatile Format selectedFormat;

    VideoRenderer(SurfaceListener listener, Manifest manifest, AdaptationSet set, long bandwidth) {
        this.listener = listener;
        this.manifest = manifest;
        this.set = set;
        this.bandwidth = bandwidth;
        select();
    }

    public boolean isWaitingForSurface() {
        return surface == null;
    }

    public void onSurfaceAvailable() {
        listener.onSurfaceReady();
    }

    public void onSurfaceDestroyed() {
        surface = null;
    }

    @Override
    public long getDurationUs() {
        // Converts milliseconds to microseconds and keeps -1 for an unknown duration; 90500 ms
        // gives 90,500,000 us.
        return manifest.durationMs < 0 ? -1 : manifest.durationMs * 1000;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        switch (messageType) {
            case MSG_SET_TRACK: {
                Hashtable msg = (Hashtable) message;
                // Both values are Integer indexes: PERIOD into the manifest's periods, TRACK into
                // that period's video sets. An index out of range throws before the old set is
                // replaced.
                set = manifest.periods.get((Integer) msg.get("PERIOD")).videoSets.get((Integer) msg.get("TRACK"));
                select();
                break;
            }
            case MSG_SET_SURFACE:
                surface = (Surface) message;
                break;
            case MSG_FIX_BITRATE:
                fixedBitrate = (Integer) message;
                select();
                break;
            case MSG_AUTO:
                // Clearing the fixed bitrate and selecting again returns to the bandwidth rule.
                fixedBitrate = 0;
                select();
                break;
            default:
                break;
        }
    }

    /**
     * A fixed bitrate takes its representation. The adaptive choice takes the highest bitrate
     * within 3/4 of the measured bandwidth, or the lowest when none fits.
     */
    private void select() {
        // With no set or no representations, the previous selection stands and no size report is
        // posted.
        if (set == null || set.representations == null || set.representations.isEmpty()) {
            return;
        }
        Format best = null;
        Format lowest = null;
        for (Representation rep : set.representations) {
            Format f = rep.format;
            if (lowest == null || f.bitrate < lowest.bitrate) {
                lowest = f;
            }
            // At 2,000,000 b/s the limit is 1,500,000, so among 800k, 1.4M and 2.5M the loop keeps
            // 1.4M. At 500,000 b/s nothing fits and lowest gives 800k. A fixed 2.5M takes that
            // one, and a fixed bitrate that is not in the set also falls back to lowest.
            if (fixedBitrate > 0) {
                if (f.bitrate == fixedBitrate) {
                    best = f;
                }
            } else if (f.bitrate <= bandwidth * BANDWIDTH_FRACTION && (best == null || f.bitrate > best.bitrate)) {
                best = f;
            }
        }
        final Format chosen = best != null ? best : lowest;
        Format previous = selectedFormat;
        selectedFormat = chosen;
        // Only a change of dimensions is reported, so switching between representations of the
        // same size posts nothing. The first pick is always reported.
        if (previous == null || previous.width != chosen.width || previous.height != chosen.height) {
            mainHandler.post(new SizeReport(listener, chosen));
        }
    }

    /**
     * Static and holding its own format, so the report carries the size chosen when it was posted,
     * even if selectedFormat changes before it runs on the main looper.
     */
    private static final class SizeReport implements Runnable {
        private final SurfaceListener listener;
        private final Format format;

        SizeReport(SurfaceListener listener, Format format) {
            this.listener = listener;
            this.format = format;
        }

        @Override
        public void run() {
            listener.onVideoSizeChanged(format.width, format.height);
        }
    }
}
