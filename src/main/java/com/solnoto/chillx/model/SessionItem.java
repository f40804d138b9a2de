/*
 * Lets subclasses reach UserAction: one constructor fixes the two boolean arguments to true and
 * false, the other forwards two ints.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

public class SessionItem extends UserAction {

    public SessionItem(ChillX app, MediaItem s, ActionType t, int start, int duration) {
        super(app, s, t, true, false, start, duration);
    }

    public SessionItem(int contentType, int packType) {
        super(contentType, packType);
    }
}
