/*
 * Bundles a count, a ratio, a position and a list of history records; the list is stored as
 * passed, not copied.
 */
package com.solnoto.chillx.model;

import java.util.List;

public final class Info {

  public int count;
  public double ratio;
  public int position;

  public List<HistoryRecord> items;

  public Info(int count, double ratio, int position, List<HistoryRecord> items) {
    this.count = count;
    this.ratio = ratio;
    this.position = position;
    this.items = items;
  }
}
