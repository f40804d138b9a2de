package com.pelvenor.skb.parameters;

/**
 * Marker for the parameter objects the engine accepts in this role.
 */
public interface CipherParameters {
}
