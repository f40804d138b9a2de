/*
 * Ad configuration with a single schedule string, added under "schedule" to the base JSON; its
 * only constructor is the private copy constructor used by copy.
 */
package com.longtailvideo.jwplayer.vast;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagSchedule extends AdConfig {
    private String schedule;

    private TagSchedule(TagSchedule schedule) {
        super(schedule);
        this.schedule = schedule.schedule;
    }

    @Override
    public AdConfig copy() {
        return new TagSchedule(this);
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        // Skips the addition when the base serialization failed and returned null.
        if (result != null) {
            try {
                result.putOpt("schedule", schedule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
