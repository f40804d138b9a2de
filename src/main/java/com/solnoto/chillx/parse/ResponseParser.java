/*
 * Reads the boolean "success" field of a server JSON response; both methods print the stack trace
 * and return false when the field is absent or cannot be read as a boolean.
 */
package com.solnoto.chillx.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
	public static boolean parseSuccess(JSONObject response){
		boolean success = false;
		try {
			success = response.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public static boolean parseSuccessOrFalse(JSONObject response){
		boolean success = false;
		try {
			success = response.getBoolean("success");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return success;
	}
}
