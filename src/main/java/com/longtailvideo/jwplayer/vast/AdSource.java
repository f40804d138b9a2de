/*
 * Ad clients; AdTag maps a "googima" source to IMA before lookup.
 */
package com.longtailvideo.jwplayer.vast;

public enum AdSource {
    VAST,
    IMA
}
