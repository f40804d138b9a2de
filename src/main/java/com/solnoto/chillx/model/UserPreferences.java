/*
 * Holds the user's content preferences. At construction it loads the profile and category id lists
 * and the duration code from the CINE_PREFS shared preferences, and the genre lists from the
 * database. updateCategory and setDuration only mark the object dirty; save then writes profiles,
 * categories and duration back in one commit and starts a prefetch task. The duration is kept as a
 * string and normalised both on load and when read through getDuration, which rewrites the stored
 * value when it cannot be used.
 */
package com.solnoto.chillx.model;

import android.content.SharedPreferences;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.PrefetchTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserPreferences {

	/**
	 * Each constant pairs a numeric code with a label string resource and two icon drawables.
	 */
	public enum Occupation{
		Students(1, R.string.preferences_fragment_student, R.drawable.students_b, R.drawable.students_w),
		Employed(2, R.string.preferences_fragment_employed, R.drawable.professional_b, R.drawable.professional_w),
		SelfEmployed(3, R.string.preferences_fragment_self_employed, R.drawable.general_b, R.drawable.general_w),
		Homemaker(4, R.string.preferences_fragment_home_maker, R.drawable.homemaker_b, R.drawable.homemaker_w),
		Business(5, R.string.preferences_fragment_business, R.drawable.business_b, R.drawable.business_w);
		
		public int code, labelResId, iconResId, selectedIconResId;
		private Occupation(int code, int labelResId, int iconResId, int selectedIconResId){
			this.code = code;
			this.labelResId = labelResId;
			this.iconResId = iconResId;
			this.selectedIconResId = selectedIconResId;
		}
	}

	public enum Category{
		Videos(1, R.string.preferences_fragment_mobileclip, R.drawable.video_b, R.drawable.video_w),
		Games(2, R.string.game_screen_pluaraltitle, R.drawable.games_b, R.drawable.games_w),
		Movies(3, R.string.movie_screen_pluaraltitle, R.drawable.movie_b, R.drawable.movie_w),
		Wallpapers(4, R.string.wallpapers_screen_pluaraltitle, R.drawable.wallpapers_b, R.drawable.wallpapers_w),
		News(5, R.string.more_tab_news_text, R.drawable.news_b, R.drawable.news_w),
		Apps(6, R.string.more_tab_apps_text, R.drawable.apps_b, R.drawable.apps_w),
		Music(7, R.string.music_screen_singulartitle, R.drawable.music_b, R.drawable.music_w),
		Live(8, R.string.preferences_fragment_live, R.drawable.live_b, R.drawable.live_w),
		Astrology(9, R.string.more_tab_austrology_text, R.drawable.astrology_b, R.drawable.astrology_w);
		
		public int code, labelResId, iconResId, selectedIconResId;
		private Category(int code, int labelResId, int iconResId, int selectedIconResId){
			this.code = code;
			this.labelResId = labelResId;
			this.iconResId = iconResId;
			this.selectedIconResId = selectedIconResId;
		}
		
	}
	
	/**
	 * The code is what durationSetting stores; LessThan5Min's code 1 is the fallback for a missing
	 * or unparseable setting. For every duration both icon ids are the same drawable.
	 */
	public enum Duration{
		LessThan5Min(1, R.string.preferences_fragment_lessthan5min, R.drawable.less5minutes, R.drawable.less5minutes),
		LessThan15Min(2, R.string.preferences_fragment_lessthan15min, R.drawable.less15minutes, R.drawable.less15minutes),
		LessThan1Hr(3, R.string.preferences_fragment_lessthan1hr, R.drawable.less1hour, R.drawable.less1hour),
		MoreThan1Hr(4, R.string.preferences_fragment_morethan1hr, R.drawable.more1hour, R.drawable.more1hour);
		
		public int code, labelResId, iconResId, selectedIconResId;
		private Duration(int code, int labelResId, int iconResId, int selectedIconResId){
			this.code = code;
			this.labelResId = labelResId;
			this.iconResId = iconResId;
			this.selectedIconResId = selectedIconResId;
		}
	}
	public ChillX app;
	
	public List<Integer> profileIds;
	public List<Integer> categoryIds;
	public List<SortableEntry> selectedGenres;
	public List<SortableEntry> unselectedGenres;
	public String durationSetting;
	public long interestsLoadedTime;
	
	/**
	 * Set by updateCategory and setDuration and cleared by save; while it is false, save writes
	 * nothing.
	 */
	public boolean dirty;
	
	public UserPreferences(final ChillX app){
		this.app = app;
		profileIds = new ArrayList<Integer>();
		categoryIds = new ArrayList<Integer>();
		selectedGenres = new ArrayList<SortableEntry>();
        unselectedGenres = new ArrayList<SortableEntry>();
		SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", 0);
		
		profileIds = CommonUtils.parseIntList(app, prefs.getString("profiles", null));
		categoryIds = CommonUtils.parseIntList(app, prefs.getString("categories", null));
		
		// A stored value containing a comma is passed through CommonUtils.lastChar and written
		// back at once, so later loads see the reduced form without waiting for save.
		durationSetting = prefs.getString("durations", "" + Duration.LessThan5Min.code);
		if (durationSetting != null && durationSetting.contains(",")){
			durationSetting = CommonUtils.lastChar(durationSetting);
			
			saveDuration();
		}
		
		final ChillXDatabase db = ChillXDatabase.getInstance(app);
		
		// Genre lists come from the database rather than shared preferences, and save does not
		// write them.
		selectedGenres = db.getInterests(true);
		unselectedGenres = db.getInterests(false);
		
	}
	
	public final String getProfilesString(){
		return CommonUtils.joinIntList(profileIds);
	}
	
	public final String getCategoriesString(){
		return CommonUtils.joinIntList(categoryIds);
	}
	
	/**
	 * Joins genre ids with commas and strips the trailing one; ids 4 and 7 give "4,7", and an
	 * empty list gives an empty string.
	 */
	public final String getSelectedGenresString(){
		String ret = "";
		for (SortableEntry entry : selectedGenres){
			ret += entry.id + ",";
		}
		if (!ret.isEmpty()){
			ret = ret.substring(0, ret.length() - 1); // strip off last ','
		}
		return ret;
	}
	
	/**
	 * A null or empty setting returns 1 without touching storage, and a numeric string such as "3"
	 * returns 3. A non-numeric one such as "x" clears the app's preferences-call flag, resets the
	 * setting to "1", persists it and returns 1.
	 */
	public final int getDuration(){
		int duration = -1;
		if (durationSetting != null && !durationSetting.equals(""))
		{
			try {
				duration = Integer.parseInt(durationSetting);
			}catch (Exception e){
				app.setPreferencesCallMade(false);
				durationSetting = String.valueOf(Duration.LessThan5Min.code);
				saveDuration();
				duration = Duration.LessThan5Min.code;
			}
		}
		else{
			duration = Duration.LessThan5Min.code;
		}
		return duration;
	}
	
	/**
	 * Selecting appends the id without a duplicate check, so selecting twice adds it twice.
	 * Deselecting removes one matching value, because the boxed Integer makes remove match by
	 * value rather than by index.
	 */
	public final void updateCategory(InterestItem item){
		if (item.selected){
			categoryIds.add(item.id);
		}else{
			categoryIds.remove(new Integer(item.id));
		}
		dirty = true;
	}

	public final void setDuration(InterestItem item){
		durationSetting = String.valueOf(item.id);
		dirty = true;
	}
	
	/**
	 * The dirty flag is cleared before writing, so a second call with no edits in between does
	 * nothing. commit writes synchronously, so the prefetch task starts only after the new values
	 * are stored.
	 */
	public final void save(){
		if (dirty){
			dirty = false;
			SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", 0);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putString("profiles", CommonUtils.joinIntList(profileIds));
			
			editor.putString("categories", CommonUtils.joinIntList(categoryIds));
			
			editor.putString("durations", durationSetting);
			editor.commit();
			
			AsyncTaskRunner.executeTask(new PrefetchTask(app), new Void[0]);
		}
	}
	
	/**
	 * Persists the time under its own key straight away, independent of the dirty flag and save.
	 */
	public final void setInterestsLoadedTime(long time){
		interestsLoadedTime = time;

		SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", 0);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putLong("interestsLoadedFromServerTime", time);
		editor.commit();
	}
	
	/**
	 * Writes only the duration key; used when the stored value is corrected outside the save path.
	 */
	private void saveDuration(){
		SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", 0);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("durations", durationSetting);
		editor.commit();
	}
	
}
