/*
 * Pulls identifiers from a user response, USER_ID as a number and REGID as a string. Each falls
 * back to a default after printing the trace.
 */
package com.solnoto.chillx.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
    private final static String tag = UserParser.class.getSimpleName();

    public static long getUserId(JSONObject jsonObject) {
        // Returns 0 when USER_ID is missing or cannot be read as an int.
        long userId = 0;

        try {
            userId = jsonObject.getInt("USER_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * Get the REGID.
     * Returns null when the REGID is "0" or cannot be read.
     */
    public static String getRegId(JSONObject jsonObject) {
        String regId = null;

        try {
            regId = jsonObject.getString("REGID");

            if (regId.equals("0"))
                regId = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return regId;
    }
}
