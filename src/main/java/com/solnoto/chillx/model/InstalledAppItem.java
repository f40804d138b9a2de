/*
 * Records that a package was installed, stamped with the current date and marked unsent; the
 * package name serves as both the remark and the key suffix.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

public final class InstalledAppItem extends SessionItem {
    public String packageName;

    public InstalledAppItem(ChillX app, String pkg) {
        super(0, MediaItem.PackType.NoPack.value);
        this.packageName = pkg;
        this.actionType = ActionType.EInstalled;
        action = true;
        updateDate(app, new Date(new Date().getTime()), false, false);
        sentToServer = false;
    }

    @Override
    public final String getRemark() {
        return packageName;
    }

    @Override
    public final String getKey() {
        // Unlike the time-based keys of other actions, records of the same package get the same
        // suffix.
        return super.getKey() + "_" + this.packageName;
    }
}
