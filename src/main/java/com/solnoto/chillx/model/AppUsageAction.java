package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

/**
 * Records app usage time, with offset 0 and no pack.
 */
public class AppUsageAction extends SessionItem {

	private static final String TAG = AppUsageAction.class.getSimpleName();

  public long elapsedMillis;

  @Override
  public String getRemark() {
    // The elapsed time is what the database and the server keep for this action.
    return "" + elapsedMillis;
  }

  public AppUsageAction(ChillX app, long elapsedMillis, boolean newSession) {
    super(0, MediaItem.PackType.NoPack.value);

    this.elapsedMillis = elapsedMillis;
    actionType = UserAction.ActionType.AppUsage;
    action = true;

    updateDate(app, new Date(new Date().getTime()), newSession, false);
    // Set after updateDate, so the action always starts unsent.
    sentToServer = false;
  }

}
