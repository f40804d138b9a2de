/*
 * A contract for supplying a PlayerBase.Source and reporting whether it is ready.
 */
package com.mitenia.saranyuplayer.config;

public interface PlayerSource {

    PlayerBase.Source getSource();
    boolean isReady();

}
