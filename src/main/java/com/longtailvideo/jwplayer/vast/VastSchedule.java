/*
 * Ad configuration holding a list of ad entries. copy deep-copies them through AdEntry.copyAll,
 * and toJson adds them under "schedule" to the base object.
 */
package com.longtailvideo.jwplayer.vast;

import com.longtailvideo.jwplayer.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VastSchedule extends AdConfig {

    /**
     * The list of ad entries associated with this schedule
     */
    private List<AdEntry> ads;

    public VastSchedule(AdSource source) {
        super(source);
        // ads stays null here, and copyAll passes null through, so copies of such a schedule also
        // hold null.
        this.ads = null;
    }

    private VastSchedule(VastSchedule in) {
        super(in);
        this.ads = AdEntry.copyAll(in.ads);
    }

    @Override
    public AdConfig copy() {
        return new VastSchedule(this);
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        try {
            if (data != null) {
                data.putOpt("schedule", JsonUtils.toJsonArray(ads));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
