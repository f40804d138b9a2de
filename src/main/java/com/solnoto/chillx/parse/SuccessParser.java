/*
 * Reports whether the response's success flag is true, treating a missing or non-boolean flag as
 * false after printing the trace.
 */
package com.solnoto.chillx.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessParser {
    private final static String tag = SuccessParser.class.getSimpleName();

    public static boolean isSuccess(JSONObject jsonObject) {
        boolean isSuccess = false;

        try {
            isSuccess = jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }
}
