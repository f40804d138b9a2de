/*
 * A play-next session action whose remark is its sequence number; one constructor starts from a
 * media item, the other takes a given sequence.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

public final class PlayNextItem extends SessionItem {
    public int sequence;

    public PlayNextItem(ChillX app, MediaItem s, int start, int duration) {
        super(app, s, ActionType.PlayNext, start, duration);
        // With the field's default of 0, this yields 1.
        sequence += 1;
    }

    @Override
    public final String getRemark() {
        return "" + sequence;
    }

    public PlayNextItem(int seq, int start, int duration) {
        super(start, duration);
        this.sequence = seq;
        this.actionType = ActionType.PlayNext;
    }

}
