/*
 * An empty marker interface that declares no methods for implementers.
 */
package com.tf.android.geometry;

public interface Anchor {}
