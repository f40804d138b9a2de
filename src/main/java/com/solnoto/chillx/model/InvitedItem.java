/*
 * Records an invitation sent to a contact, stamped with the current date and marked unsent; the
 * remark is the contact text.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

public final class InvitedItem extends UserAction {

    private String contact;

    public InvitedItem(ChillX app, String contact, boolean background) {
        super(0, MediaItem.PackType.NoPack.value);
        this.contact = contact;
        actionType = ActionType.Invited;
        action = true;
        updateDate(app, new Date(new Date().getTime()), background, false);
        sentToServer = false;
    }

    @Override
    public final String getRemark() {
        // A null contact becomes the text "null".
        return "" + contact;
    }
}
