/*
 * Reads the integer result field, returning -1 when it is missing or not an int; the trace is
 * printed and nothing is thrown.
 */
package com.solnoto.chillx.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
    private final static String tag = ResultParser.class.getSimpleName();

    public static int getResult(JSONObject jsonObject) {
        int result = -1;

        try {
            result = jsonObject.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
