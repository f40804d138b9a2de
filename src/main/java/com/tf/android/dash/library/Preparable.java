/*
 * Declares a single prepare step with no arguments and no result.
 */
package com.tf.android.dash.library;

interface Preparable {
    void prepare();
}
