/*
 * Mutable progress record for one index; count starts at 0, both flags at false, and timestampUs
 * at -1.
 */
package com.tf.android.dash.library;

final class SampleState {
  public final int index;
  public int count;
  public boolean done;
  public boolean error;
  public long timestampUs;

  public SampleState(int index) {
    this.index = index;
    this.count = 0;
    this.done = false;
    this.error = false;
    this.timestampUs = -1;
  }
}
