/*
 * Whether an ad is linear; AdEntry defaults to LINEAR and serializes lowercase.
 */
package com.longtailvideo.jwplayer.vast;

public enum Linearity {

    LINEAR,
    NONLINEAR
}
