package com.longtailvideo.jwplayer.callbacks;

/**
 * A callback taking two String parameters.
 */
public interface StringPairCallback {
    /**
     * Invokes the callback
     *
     * @param first The first String parameter supplied to the callback
     * @param second The second String parameter supplied to the callback
     */
    void invoke(String first, String second);
}
