/*
 * AdQueue walks the tag list with an index that never passes its size. PlayRequest, when run, asks
 * every registered listener to play while that index is short of the end; it does not move the
 * index itself. Listeners sit in a copy-on-write set, so adding one during a run does not disturb
 * the loop.
 */
package com.longtailvideo.jwplayer.ads;

import android.os.Handler;

import com.longtailvideo.jwplayer.events.AdPlayListener;
import com.longtailvideo.jwplayer.media.playback.CompletionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ad breaks still to play around the content: while any remain, play requests go to the ad
 * listeners (AdPlayListener), and completion goes to completionListener once none remain.
 */
public final class AdHandler {
    public final Handler handler;
    public final AdQueue adQueue;
    /**
     * Declared as Object, though the constructor always stores a CompletionListener.
     */
    public final Object completionListener;
    /**
     * Duplicates collapse by equals, and iteration works on a snapshot of the set.
     */
    public final CopyOnWriteArraySet<Object> adListeners = new CopyOnWriteArraySet<>();

    public AdHandler(Handler handler, List<String> adTags, CompletionListener completionListener) {
        this.handler = handler;
        this.adQueue = new AdQueue(adTags);
        this.completionListener = completionListener;
    }

    /** Ad tags in play order and the next one to play. */
    public static final class AdQueue {
        private final List<String> tags;
        /**
         * Stays within 0 to the list size: with 2 tags, three calls to advance leave it at 2.
         */
        private int next;

        public AdQueue(List<String> tags) {
            this.tags = tags;
        }

        public void advance() {
            if (next < tags.size()) {
                next++;
            }
        }

        public boolean hasMore() {
            return next < tags.size();
        }

        public boolean isComplete() {
            return !hasMore();
        }

        public String current() {
            // Null once every tag has been passed, and at once for an empty list.
            return hasMore() ? tags.get(next) : null;
        }
    }

    /**
     * Posted when the content ends: the ad listeners are asked to play, which plays the next break if
     * one remains.
     */
    public static final class PlayRequest implements Runnable {
        final AdHandler this$0;

        public PlayRequest(AdHandler adHandler) {
            this.this$0 = adHandler;
        }

        @Override
        public final void run() {
            if (this$0.adQueue.hasMore()) {
                // Every registered listener must be an AdPlayListener, because each one is cast
                // before the call.
                for (Object listener : this$0.adListeners) {
                    ((AdPlayListener) listener).onPlayRequested();
                }
            }
        }
    }
}
