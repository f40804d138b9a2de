package com.tf.android.dash.library;

/**
 * Owner of load tasks.
 */
interface LoadController {
}
