/*
 * A direct-play session action whose remark is its sequence number; one constructor starts from a
 * media item, the other takes a given sequence.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

public final class DirectPlayItem extends SessionItem {
    public int sequence;

    public DirectPlayItem(ChillX app, MediaItem s, int start, int duration) {
        super(app, s, ActionType.PlayDirect, start, duration);
        // With the field's default of 0, this yields 1.
        sequence += 1;
    }

    @Override
    public final String getRemark() {
        return "" + sequence;
    }

    public DirectPlayItem(int seq, int start, int duration) {
        super(start, duration);
        this.sequence = seq;
        this.actionType = ActionType.PlayDirect;
    }
}
