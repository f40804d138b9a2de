/*
 * A Watched session action keyed by a numeric id, which getKey renders as plain decimal text, so
 * id 42 gives "42". The bare constructor sets the type after calling super.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

public final class ProgressAction extends SessionItem {

  long id;

  @Override
  public String getKey() {
    return formatId(id);
  }

  public static String formatId(long id) {
    return String.valueOf(id);
  }

  public ProgressAction(ChillX app, MediaItem item, long id, int offset, int duration) {
    super(app, item, UserAction.ActionType.Watched, offset, duration);
    this.id = id;

  }

  public ProgressAction(long id, int offset, int duration) {
    super(offset, duration);
    this.id = id;
    actionType = UserAction.ActionType.Watched;
  }

}
