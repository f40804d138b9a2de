/*
 * Reads success and videoId from a JSON response into a VideoItem. A missing success key skips
 * setting the id and returns false, while a missing videoId still returns the success value
 * already read.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.VideoItem;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResponseParser {
	private static final String logTag = VideoResponseParser.class.getSimpleName();
	
	public static boolean parseVideoResponse(JSONObject json, VideoItem item)
	{
		boolean success = false;
		try {
			success = json.getBoolean("success");
			item.setFileId(json.getInt("videoId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
