/*
 * Reports a response as OK only when is_error reads as false. A missing or non-boolean is_error
 * gives false, the same as an error.
 */
package com.solnoto.chillx.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser {
    private final static String tag = StatusParser.class.getSimpleName();

    public static boolean isOk(JSONObject jsonObject) {
        boolean isOk = false;

        try {
            isOk = !jsonObject.getBoolean("is_error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isOk;
    }
}
