/*
 * Records a data-usage action stamped with the current date and marked unsent; its remark is the
 * two given strings joined by a comma.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

public final class DataUsageItem extends SessionItem {
    private String first;
    private String second;

    public DataUsageItem(ChillX app, String f, String s, boolean background) {
        super(0, MediaItem.PackType.NoPack.value);
        this.first = f;
        this.second = s;
        actionType = ActionType.DataUsage;
        action = true;
        updateDate(app, new Date(), background, false);
        sentToServer = false;
    }

    @Override
    public final String getRemark() {
        return first + "," + second;
    }

    @Override
    public final String getKey() {
        // Adding the date in milliseconds lets records that share a base key stay distinct.
        return super.getKey() + "_" + date.getTime();
    }

}
