/*
 * Stores a long handle, fixed at construction, for subclasses to read.
 */
package com.pelvenor.skb;

/**
 * Base of the engine object wrappers: holds the engine's handle for the object.
 */
public class Wrapper {
    protected final long handle;

    public Wrapper(long handle) {
        this.handle = handle;
    }
}
