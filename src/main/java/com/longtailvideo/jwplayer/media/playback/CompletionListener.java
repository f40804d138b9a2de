package com.longtailvideo.jwplayer.media.playback;

/**
 * Interface definition for a callback when the media items played via PlaybackController are complete
 */
public interface CompletionListener {
    /**
     * Called when the current media item is ready to transition to the next item, or playback has completed
     */
    public void onComplete();
}
