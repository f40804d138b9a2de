/*
 * Downloads the list of genre interests and mirrors it into the local Interests table and into the
 * selected and unselected genre lists of UserPreferences. loadInterests runs in the background and
 * returns an empty list on any error. onPostExecute then writes the rows on the main thread inside
 * one transaction, and calls the listener last whether or not anything was saved.
 */
package com.solnoto.chillx.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.solnoto.chillx.api.UserRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.parse.UserDataParser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InterestsSyncTask extends AsyncTask {
	private ChillX app;
	private ItemsCallback listener;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return loadInterests();
	}
	
    @Override
	protected final void onPostExecute(Object result) {
		List<SortableEntry> genres = (List<SortableEntry>) result;
		super.onPostExecute(genres);
		
		// save genre entries
		UserPreferences userPrefs = UserPrefs.getInstance(app).getUserPreferences();
		// An empty list, which is also what a failed request yields, leaves the table, both lists
		// and the loaded time untouched.
		if (!genres.isEmpty()) {
			ChillXDatabase db = ChillXDatabase.getInstance(userPrefs.app);
			List<SortableEntry> selectedGenres = userPrefs.selectedGenres;
			List<SortableEntry> unselectedGenres = userPrefs.unselectedGenres;
			Cursor c = null;
			db.open();
			// Both lists are cleared and refilled in place rather than replaced, so anyone holding
			// these list objects sees the new contents.
			selectedGenres.clear(); // passes by reference
			unselectedGenres.clear();
			// The transaction makes the writes all-or-nothing. setTransactionSuccessful is reached
			// only after every genre is written, and an exception ends the transaction without it.
			db.database.beginTransaction();
			try {
				for (SortableEntry genre : genres) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("ExploreID", genre.id);
					initialValues.put("Name", genre.label);
					initialValues.put("Imagename", genre.value);
					initialValues.put("isSelected", genre.selected ? 1 : 0);
					
					String updateQuery = "Select * from " + "Interests" + " where "
							+ "ExploreID" + " = " + genre.id;
					// Each pass opens a new cursor, so the previous one is closed first. The
					// finally block closes the last one.
					if (c != null) c.close();
					c = db.database.rawQuery(updateQuery, null);
					// If a row with this ExploreID exists it is updated, otherwise a new row is
					// inserted, so repeated runs do not duplicate genres.
					if (c != null && c.moveToFirst()) {
						db.database.update("Interests", initialValues, "ExploreID"
								+ " = ?", new String[]{genre.id + ""});
					} else {
						db.database.insert("Interests", null, initialValues);
					}
					
					if (genre.selected) {
						selectedGenres.add(genre);
					} else unselectedGenres.add(genre);
				}
				db.database.setTransactionSuccessful();
			} finally {
				if (c != null) c.close();
				db.database.endTransaction();
			}
			
			// update the interests loaded time
			userPrefs.setInterestsLoadedTime(System.currentTimeMillis()/1000);
		}
		
		// The listener gets no arguments and must read the refreshed lists from UserPreferences.
		listener.onTaskResult();
	}
	
	public InterestsSyncTask(ChillX app, ItemsCallback listener) {
		this.app = app;
		this.listener = listener;

    }

    private List<SortableEntry> loadInterests() {
		List<SortableEntry> interests = new ArrayList<SortableEntry>();	
		
		UserRequest api = new UserRequest(app);
		try {
			JSONObject response = api.getInterests();
			new UserDataParser();
			interests = UserDataParser.parseGenres(response);
		} catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
		}
		return interests;
	}
	
}
