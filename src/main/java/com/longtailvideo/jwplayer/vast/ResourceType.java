/*
 * Kinds of creative resource that a Creative records.
 */
package com.longtailvideo.jwplayer.vast;

public enum ResourceType {
    STATIC,
    IFRAME,
    HTML,
}
