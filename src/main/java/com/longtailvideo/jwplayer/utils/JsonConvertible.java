/*
 * Implemented by player objects that JsonUtils.toJsonArray turns into array entries.
 */
package com.longtailvideo.jwplayer.utils;

import org.json.JSONObject;

/**
 * An object that can write itself as JSON for the player's page.
 */
public interface JsonConvertible {
    JSONObject toJson();
}
