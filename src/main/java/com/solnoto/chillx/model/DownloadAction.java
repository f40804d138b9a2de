/*
 * A Viewed session action keyed by a caller-supplied string. getUniqueKey appends the inherited
 * date in milliseconds, so key "abc" at time 1234 gives "abc_1234".
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

public final class DownloadAction extends SessionItem {

  private String key;

  @Override
  public String getKey() {
    return key;
  }

  public DownloadAction(ChillX app, MediaItem item, String key, int offset, int duration) {
    super(app, item, UserAction.ActionType.Viewed, offset, duration);
    this.key = key;
  }

  public DownloadAction(String key, int offset, int duration) {
    super(offset, duration);
    this.key = key;
    actionType = UserAction.ActionType.Viewed;
  }

  public String getUniqueKey() {
    return getKey() + "_" + date.getTime();
  }

}
