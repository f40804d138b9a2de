/*
 * Position constants for ads: PRE, MID, POST, API and UNKNOWN.
 */
package com.longtailvideo.jwplayer.vast;

public enum AdPosition {
    PRE,
    MID,
    POST,
    API,
    UNKNOWN
}
