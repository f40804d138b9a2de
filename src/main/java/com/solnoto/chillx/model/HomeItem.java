/*
 * Records a home action stamped with the current date and marked unsent; its remark joins the
 * three given strings with commas, so a, b and c give "a,b,c".
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

public final class HomeItem extends SessionItem {

    private String first;
    private String second;
    private String third;

    public HomeItem(ChillX app, String f, String s, String t, boolean background) {
        super(0, MediaItem.PackType.NoPack.value);
        this.first = f;
        this.second = s;
        this.third = t;
        actionType = ActionType.Home;
        action = true;
        updateDate(app, new Date(), background, false);
        sentToServer = false;
    }

    @Override
    public final String getRemark() {
        return first + "," + second + "," + third;
    }

    @Override
    public final String getKey() {
        // The date in milliseconds makes the keys of home records made at different times differ.
        return super.getKey() + "_" + date.getTime();
    }
}
