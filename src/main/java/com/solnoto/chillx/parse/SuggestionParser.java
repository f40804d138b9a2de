/*
 * Turns the smart-search JSON into a list of suggestion strings. Any JSON error is printed and
 * swallowed, so callers only ever see a list that may be shorter.
 */
package com.solnoto.chillx.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the smart-search reply: "SmartSearch" holds one entry per suggestion, its text under
 * "item".
 */
public class SuggestionParser {
    private final static String tag = SuggestionParser.class.getSimpleName();

    /**
     * Returns the suggestions read before the first bad entry; a missing SmartSearch gives an
     * empty list, never null.
     */
    public static ArrayList<String> parseSuggestions(JSONObject jsonObject) {
        ArrayList<String> suggestions = new ArrayList<String>();
        try {
            // toString lets SmartSearch be either an array or a string holding array text.
            JSONArray jsonItems = new JSONArray(jsonObject.get("SmartSearch").toString());
            for (int i = 0; i < jsonItems.length(); ++i) {
                // getJSONObject and getString throw for a non-object entry or one without "item",
                // which ends the loop but keeps what was added. For example, three entries with
                // the second lacking "item" give a list of one.
                suggestions.add(jsonItems.getJSONObject(i).getString("item"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return suggestions;
    }
}
