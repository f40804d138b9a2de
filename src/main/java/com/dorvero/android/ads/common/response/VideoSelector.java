/*
 * Chooses the media URL to play from the media file list of the first response's first ad set.
 * getUrl returns selectedUrl when it is non-empty. Otherwise it uses the first file as is when
 * that file has no bitrate, or it ranks files through selectBitrate and findClosestBitrate and
 * picks one by network state. Any failure gives an empty URL.
 */
package com.dorvero.android.ads.common.response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.util.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class VideoSelector {
	public String vastVersion = "";
	public String tag;
	public List<AdResponse> responses;
	
	/**
	 * Last chosen URL; while it is null or empty, getUrl works out the choice again.
	 */
	private String selectedUrl;
	
	// Picks the highest bitrate file; a file that is neither audio nor video is replaced by an empty one.
	private MediaFile selectBitrate(MediaFile firstChoice){
		// Only this one list is scanned, and firstChoice needs a parseable bitrate or parseInt
		// throws into getUrl's catch.
		List<MediaFile> mediaFiles = responses.get(0).adGroup.adSets.get(0).settings.mediaFiles;
    	for (MediaFile mediaFile : mediaFiles) {
    		// Strict less-than keeps the earlier file on ties: bitrates 500, 800, 800, starting
    		// from the 500, end on the first 800.
    		if((mediaFile.bitrate != null && !TextUtils.isEmpty(mediaFile.bitrate)) && Integer.parseInt(firstChoice.bitrate) < Integer.parseInt(mediaFile.bitrate)){
    			firstChoice = mediaFile;
    		}
    	}
    	// Only these four spellings count, so a type such as VIDEO/mp4 yields the empty file.
    	if(firstChoice.type.contains("video") || 
    			firstChoice.type.contains("Video") || 
    			firstChoice.type.contains("audio") 
    			|| firstChoice.type.contains("Audio")){
    		return firstChoice;
    	}else{
    		MediaFile emptyFile = new MediaFile();
    		emptyFile.url = "";
    		return emptyFile;
    	}
	}
	
	// Picks the highest bitrate file whose bitrate differs from the given choice.
	private MediaFile findClosestBitrate(MediaFile mediaFileChoice){
    	MediaFile finalMedia = null;
    	int size = responses.get(0).adGroup.adSets.get(0).settings.mediaFiles.size();
    	if (size>0) {
    		// File 0 is taken first and replaced if it matches the choice. E.g. bitrates 300, 800, 500 with a choice of 800
    		// give 500, because 800 is skipped.
    		finalMedia = responses.get(0).adGroup.adSets.get(0).settings.mediaFiles.get(0);
    		for (int i=1; i<size; i++) {
    			MediaFile mediaFileChoice2= responses.get(0).adGroup.adSets.get(0).settings.mediaFiles.get(i);
    			// While finalMedia still has the choice's bitrate, any file with another bitrate
    			// replaces it; after that only a higher, different bitrate does, and files without
    			// a bitrate are skipped.
    			if((mediaFileChoice2.bitrate != null && !TextUtils.isEmpty(mediaFileChoice2.bitrate)) && (Integer.parseInt(finalMedia.bitrate) == Integer.parseInt(mediaFileChoice.bitrate) || Integer.parseInt(finalMedia.bitrate) < Integer.parseInt(mediaFileChoice2.bitrate))
    					&& Integer.parseInt(mediaFileChoice.bitrate) != Integer.parseInt(mediaFileChoice2.bitrate)){
    				finalMedia = mediaFileChoice2;
    			}
    			
    		}
    	}
    	return finalMedia;
	}
	
	
	
	/**
	 * Returns an empty string and clears selectedUrl when a field on the path is null or anything
	 * throws, such as an empty list or a non-numeric bitrate.
	 */
	public String getUrl(Context context) {

		String url = "";
		try {
			if(!TextUtils.isEmpty(selectedUrl)){
				url = selectedUrl;
			}else if (responses != null && responses.get(0) != null && responses.get(0).adGroup != null && 
					responses.get(0).adGroup.adSets != null && 
					responses.get(0).adGroup.adSets.get(0) != null && 
					responses.get(0).adGroup.adSets.get(0).settings != null &&
					responses.get(0).adGroup.adSets.get(0).settings.mediaFiles != null) {
				MediaFile mediaFile = responses.get(0).adGroup.adSets.get(0).settings.mediaFiles.get(0);
				// A file without a bitrate is used as is, and it is remembered only when it needed
				// a scheme prefix.
				if(mediaFile.bitrate == null){
					url = mediaFile.url;
					try{
						new URL(url);
					}catch(MalformedURLException e){
						if(url.startsWith("//")){
							url = "http:" + url;
						}else{
							url = "http://" + url;
						}
						selectedUrl = url;
					}
				}else{
					MediaFile mediaFileChoice1 =selectBitrate(mediaFile);
					MediaFile mediaFileChoice2= findClosestBitrate(mediaFileChoice1);
			    	Log.e("vmax", "FIRST:"+mediaFileChoice1.bitrate+ " Second:"+mediaFileChoice2.bitrate);
			    	String connection = Utility.getNetworkState(context);
					// A network state of 1 takes the highest bitrate, any other number takes the
					// alternative, and a non-numeric state throws into the catch.
					if(Integer.parseInt(connection) == 1){
			    		Log.e("vmax", "Connection:"+((Integer.parseInt(connection) == 1)?"Wifi":"2G")+" URL:"+mediaFileChoice1.url);
			    		url = mediaFileChoice1.url;
			    	}else{
			    		Log.e("vmax", "Connection:"+((Integer.parseInt(connection) == 1)?"Wifi":"2G")+" URL:"+mediaFileChoice2.url);
			    		url = mediaFileChoice2.url;
			    	}
					try{
						new URL(url);
					}catch(MalformedURLException e){
						if(url.startsWith("//")){
							url = "http:" + url;
						}else{
							url = "http://" + url;
						}
					}
					selectedUrl = url;
				}
				
			}else{
				url = "";
				selectedUrl = "";
			}
		} catch (Exception e) {
			url = "";
			selectedUrl = "";
			e.printStackTrace();
		}
		return url;
	}
}
