/*
 * Turns server JSON responses into app model objects: the profile is applied directly to the
 * UserPrefs singleton, while history, preferences, genres and content names are returned to the
 * caller. Each history entry is built per action type from its comma-separated Remark field.
 * fillHistoryItem then sets the fields every type shares, and entries the ActionManager already
 * holds are dropped.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.InvitedItem;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PlayedItem;
import com.solnoto.chillx.model.PurchasedItem;
import com.solnoto.chillx.model.ResumeItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.SessionItem;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataParser {
	
	private static final String logTag = UserDataParser.class.getSimpleName();
	
	public long lastUpdateTime = -1;
	
	/**
	 * Only the first element of the UserProfile array is used. Empty strings keep the existing
	 * values, a phone of "0" counts as none, and any sex other than M or F, ignoring case, sets
	 * NO_GENDER.
	 */
	public static void applyProfile(ChillX app, JSONObject profileOb) throws JSONException {
		JSONArray profileArray = profileOb.getJSONArray("UserProfile");
		JSONObject profile = profileArray.getJSONObject(0);
		UserPrefs userPrefs = UserPrefs.getInstance(app);
		
		String name = profile.getString("USER_NAME");
		if (!name.isEmpty()){
			userPrefs.setUsername(name);
		}
		userPrefs.getActionManager();
		
		String photoUrl = profile.getString("PhotoURL");
		if (!photoUrl.isEmpty()){
			userPrefs.setPhotoUrl(photoUrl);
		}
		
		String sex = profile.getString("SEX");
		
		if (sex.equalsIgnoreCase(UserPrefs.Gender.M.name())) {
			userPrefs.setGender(UserPrefs.Gender.M);
		}
		else if (sex.equalsIgnoreCase(UserPrefs.Gender.F.name())){
			userPrefs.setGender(UserPrefs.Gender.F);
		}
		else {
			userPrefs.setGender(UserPrefs.Gender.NO_GENDER);
		}
		
		String ageGroupName = profile.getString("AGEGROUPNAME");
		userPrefs.setAgeGroup(UserPrefs.AgeGroup.fromName(ageGroupName));
		
		String phoneNo = profile.getString("PHONE_NO");
		if (!phoneNo.isEmpty() && !phoneNo.equals("0")){
			userPrefs.setMobileNumber(phoneNo);
		}
		
		String email = profile.getString("EMAIL_ID");
		if (!email.isEmpty()){
			userPrefs.setEmail(email);
		}	
	}
	
	/**
	 * Returns only entries the user's ActionManager does not already hold, without adding them to
	 * it; entries whose ActionType name is unknown are skipped.
	 */
	public static List<UserAction> parseHistory(ChillX app, JSONObject response) throws JSONException {
		
		ActionManager userHistory = UserPrefs.getInstance(app).getActionManager();
		List<UserAction> items = new ArrayList<UserAction>();
		
		JSONArray temphistory = response.getJSONArray("UserHistory");
		
		for (int i = 0; i < temphistory.length(); i++)
		{
			JSONObject item = temphistory.getJSONObject(i);
			
			final UserAction.ActionType itemType = UserAction.ActionType.fromName(item.getString("ActionType"));
			
			if(itemType==null)
				continue;
			UserAction historyItem;
			// A limit of -1 keeps trailing empty parts, so a remark "a,b," splits into three parts
			// rather than two.
			String[] testRem = (item.getString("Remark")).split(",", -1);
			
		
			int ugcContent = item.getInt("UGC_Content");
			int isPack = item.getInt("IsPack");
			
			switch(itemType){
			
				case Installed:{
					historyItem = new SessionItem(ugcContent, isPack);
					break;
				}
				
				case Saved:{
					// Keep timestamp from existing action (if any):
					int contentId = item.getInt("PContent_ID");
					SavedItem existingItem = (SavedItem)userHistory.getAction(contentId, itemType);
					long existingTimestamp = (existingItem != null)? existingItem.timestamp : 0;
					
					// Four parts use the third and fourth, and three parts use the second and
					// third. Any other count falls back to a plain UserAction, which
					// fillHistoryItem still marks as Saved.
					if(testRem.length == 4)
					{
						historyItem = new SavedItem(testRem[2], testRem[3], existingTimestamp, ugcContent, isPack);
					}else if(testRem.length == 3)
					{
						historyItem = new SavedItem(testRem[1], testRem[2], existingTimestamp, ugcContent, isPack);
						
					}else{
						historyItem = new UserAction(0, MediaItem.PackType.NoPack.value);
					}
					break;
				}
				case Resume:{
					
					// Fewer than four parts, or a non-numeric first or third part, skips this
					// entry.
					try{
						historyItem = new ResumeItem(Integer.parseInt(testRem[0]),testRem[1],Integer.parseInt(testRem[2]), ugcContent, isPack, testRem[3]);
					}catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
						continue;
					}
					
					break;
				}
				case Purchased:{
					// For purchases the whole remark is the purchase date, not a split part.
					String purchaseDateString = item.getString("Remark");
					Date purchaseDate = CommonUtils.parseDate(purchaseDateString, "MMM d yyyy hh:mma");
					
					historyItem = new PurchasedItem(purchaseDate, ugcContent, isPack);
					break;
				}
				
				case Invited:{
					historyItem = new InvitedItem(app, item.getString("Remark"), false);
					break;
				}
				
				case Played: {
					String remark = item.getString("Remark");
					// A non-numeric remark throws NumberFormatException, which is not caught here
					// and ends the whole parse.
					historyItem = new PlayedItem(Integer.parseInt(remark), ugcContent, isPack);
					break;
				}
				default:{
					historyItem = new UserAction(0, MediaItem.PackType.NoPack.value);
					break;
				}
			}
			
			// Common historyItem values
			fillHistoryItem(app, historyItem, item, itemType);
			
			if (!userHistory.hasAction(historyItem)){
				items.add(historyItem);
			}
		}
		return items;
	}
	
	/**
	 * Returns the profiles, categories and durations strings in that order; a durations value with
	 * a comma goes through CommonUtils.lastChar, as UserPreferences does on load.
	 */
	public static List<String> parsePreferences(JSONObject preferenceOb) throws JSONException
	{
	    List<String> ret = new ArrayList<String>();
	    JSONArray array = preferenceOb.getJSONArray("UserPreferences");
	    JSONObject item = array.getJSONObject(0);
	    
	    ret.add(item.getString("Profiles"));
	    ret.add(item.getString("Categories"));
	    if (item.getString("Durations").contains(","))
	    	ret.add(CommonUtils.lastChar(item.getString("Durations")));
	    else 
	    	ret.add(item.getString("Durations"));
	    return ret;
	    
	}
	
	/**
	 * Reads genres from the UserProfile array and marks an entry selected only when its Selected
	 * value is 1.
	 */
	public static List<SortableEntry> parseGenres(JSONObject response) throws JSONException{
		// genres
	    List<SortableEntry> genres = new ArrayList<SortableEntry>();
	    JSONArray array = response.getJSONArray("UserProfile");
	    
	    for(int i = 0; i < array.length(); i++){
	    	JSONObject item = array.getJSONObject(i);
	    	
	    	SortableEntry entry = new SortableEntry(item.getInt("GenreID"), item.getString("Interest_Display_Name"), 
	    			item.getString("ImageUrl"), item.getInt("Selected") == 1);
	    	genres.add(entry);
	    }
	    
	    return genres;
	}

	public static boolean isResultOk(JSONObject response)
			throws JSONException {
		// Any value other than 1 is not OK; a missing result key throws instead of returning
		// false.
		return response.getInt("result") == 1;
	}
	
	/**
	 * Overwrites any action type set by a constructor and marks the item as already sent, since it
	 * came from the server. The date comes from the nested ActionDate object, and a non-numeric
	 * Ratings string throws NumberFormatException.
	 */
	public static void fillHistoryItem(ChillX app, UserAction historyItem, JSONObject item, UserAction.ActionType type) throws JSONException {
		
		historyItem.contentId = item.getInt("PContent_ID");
		historyItem.contentType = MediaItem.ContentCategory.fromId(item.getInt("FilterType"));
		historyItem.actionType = type;
		
		historyItem.updateDate(app,
							   CommonUtils.parseDate(item.getJSONObject("ActionDate").getString("date"), "yyyy-MM-dd HH:mm:ss"), 
							   false, false);
		historyItem.overallCount = item.getInt("OverallCount");
		historyItem.contentTitle = item.getString("Display_name");
		historyItem.imageUrl = item.getString("Image_Preview");
		historyItem.action = true;
		historyItem.sentToServer = true;
		historyItem.title = item.getString("PCSubtitle");
		historyItem.progress = Float.parseFloat(item.getString("Ratings"));
	}
	/**
	 * Maps each CONTENT_ID to its DISPLAY_NAME; when an id repeats, the last name seen is kept.
	 */
	public static Map<Integer, String> parseContentNames(JSONObject response) throws JSONException{
		JSONArray contentNames = response.getJSONArray("Contents");
		Map<Integer, String> contentNamesMap = new HashMap<Integer, String>(); 
		for (int i = 0; i < contentNames.length(); i++){
			contentNamesMap.put(Integer.valueOf(contentNames.getJSONObject(i).getInt("CONTENT_ID")),
							contentNames.getJSONObject(i).getString("DISPLAY_NAME"));
		}
		
		return contentNamesMap;
		
	}
}
