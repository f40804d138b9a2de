package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

public final class HomeTabItem extends SessionItem {

    /**
     * Records the selection of a home tab.
     *
     * @param homeTabText      text of the selected tab
     * @param saveItemToLogger passed on to updateDate
     */
    public HomeTabItem(ChillX context, String homeTabText, boolean saveItemToLogger) {
        super(0, MediaItem.PackType.NoPack.value);
        this.name = homeTabText;
        this.actionType = ActionType.SelectedHomeTab;
        this.action = true;
        updateDate(context, new Date(), saveItemToLogger, false);
        // Set after updateDate, so the flag ends false whatever updateDate did to it.
        this.sentToServer = false;

    }

    private String name;

    @Override
    public final String getRemark() {
        return name;
    }

    @Override
    public final String getKey() {
        // Appends the selection time in milliseconds, so repeated selections get distinct keys,
        // such as "key_1700000000000", unless two fall in the same millisecond.
        return super.getKey() + "_" + date.getTime();
    }
}
