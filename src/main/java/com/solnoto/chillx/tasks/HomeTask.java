/*
 * Loads the home sections for one section id and mode in the background and delivers them to an
 * ItemsCallback together with that mode. loadHome prefers the response stored on the app for
 * sectionId. In mode 0 it publishes that response first through onProgressUpdate and may then
 * fetch a fresh copy with fetchHome, so the listener can be called twice. fetchHome stores each
 * non-empty response and its time, which the next run's age check against CACHE_SECONDS reads. A
 * listener that is a HomeFragment is passed on to the parser; any other listener is passed as
 * null.
 */
package com.solnoto.chillx.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solnoto.chillx.api.ContentApi;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.fragment.HomeFragment;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.parse.HomeJsonParser;
import com.solnoto.chillx.util.NetworkUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomeTask extends AsyncTask {
	
	/**
	 * Maximum age of the stored home response in seconds: 60 * 15 = 900.
	 */
	private static int CACHE_SECONDS = 60 * 15;


	private HomeJsonParser api;
	private ChillX app;
	private ItemsCallback listener;
	
	private int pageSize;
	private int mode;
	private int sectionId;
	private Activity activity;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return loadHome();	
	}

    @Override
	protected final void onPostExecute(Object result) {
		List<MediaDetails> sections = (List<MediaDetails>) result;
		super.onPostExecute(sections);
		
		if (listener != null) {
			listener.onTaskResult(sections, mode);
		}
    }
	
	@Override
	protected final void onProgressUpdate(Object[] values) {
        List<MediaDetails>[] sections = (List<MediaDetails>[]) values;
		super.onProgressUpdate(sections);
		
		if (listener != null) {
			listener.onTaskResult(sections[0], mode);
		}
    }
	
	public HomeTask(ChillX app, Activity activity, ItemsCallback listener, int mode, int sectionId, int pageSize) {
		this.app = app;
		this.listener = listener;
		this.pageSize = pageSize;
		api = new HomeJsonParser();
		this.mode = mode;
        this.sectionId = sectionId;
		this.activity = activity;

    }

    /**
     * Uses the stored response of the section if there is one. In mode 0 it is
     * published first and fetched from the server again once it is older than
     * CACHE_SECONDS or the app asks for it. Without a stored response the section
     * is fetched from the server.
     * @return the home sections
     */
    private List<MediaDetails> loadHome() {
        List<MediaDetails> result = new ArrayList<MediaDetails>();
        String cachedResponse = app.getHomeTab(sectionId);
        if (cachedResponse != null) {
            try {
                // Offline, the stored response is not parsed. The error hook is told instead and
                // result stays empty.
                if (NetworkUtils.isNetworkConnected(app)) {
                    JSONObject topVideosResponse = new JSONObject(cachedResponse);
                    result = HomeJsonParser.parseHomeSections(topVideosResponse, app, (listener instanceof HomeFragment) ? (HomeFragment) listener : null, false, pageSize, mode);
                } else {
                    if (null != app.dataHelper) {
                        app.dataHelper.onError("/V2_03_Get_HomeCall.php?");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only mode 0 publishes early and checks freshness. Other modes with a stored response
            // return it as parsed, with no network call.
            if (mode == 0) {
                publishProgress(new List[]{result});

                long now = System.currentTimeMillis();
                // A zero time means it has not been loaded yet, so it is read from CINE_PREFS. If
                // nothing was saved the age is huge and a fetch follows.
                if (0 == app.homeResponseTime) {
                    SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", 0);
                    app.homeResponseTime = prefs.getLong("homeResponseTime", 0);
                }
                // For example, a response stored 16 minutes ago is 960 s old, which is over 900,
                // so it is fetched again. The fetch also happens at any age while
                // isTimeDifferenceNotReceived() returns true.
                if ((now - app.homeResponseTime) / 1000 > CACHE_SECONDS || app.isTimeDifferenceNotReceived() ) {
                    List<MediaDetails> fresh = fetchHome();
                    // An empty fetch, as after a failure, keeps the stored sections.
                    if (!fresh.isEmpty()) {
                        result = fresh;
                    }
                    return result;
                }
            }
        } else {
            result = fetchHome();
        }
        return result;
    }

	/**
	 * Fetches the response from the server and stores it when it is not empty.
	 * @return the home sections
	 */
	private List<MediaDetails> fetchHome() {
		List<MediaDetails> Homes = new ArrayList<MediaDetails>();
		ContentApi api = new ContentApi(app);
		try {
			JSONObject homeResponse = api.getHomeContent(activity, mode);
			// The fourth argument is true here and false when parsing the stored response.
			Homes = HomeJsonParser.parseHomeSections(homeResponse, app, (listener instanceof HomeFragment) ? (HomeFragment) listener : null, true, pageSize, mode);
			if (!Homes.isEmpty()) {
				// Only non-empty results are stored, so an empty or failed reply never replaces a
				// stored response.
				app.saveHomeTab(homeResponse.toString(), sectionId, true);
				app.setHomeResponseTime(System.currentTimeMillis());
			}
		} catch (JSONException | ClassCastException | NoSuchAlgorithmException | IOException e1) {
			// A failure calls setTimeDifferenceNotReceived(true). While
			// isTimeDifferenceNotReceived() is true, loadHome fetches again regardless of age.
			app.setTimeDifferenceNotReceived(true);
			e1.printStackTrace();
		}
		return Homes;
	}

}
