/*
 * Loads the banner list, serving a cached JSON reply first and refreshing it from the network when
 * it is stale. loadBanners reads the cached reply from the ChillX field, falling back to
 * CINE_PREFS shared preferences, then parses and publishes it. If the cache is older than
 * CACHE_TIMEOUT_SECONDS it fetches again via fetchBanners, and the final list goes to
 * onPostExecute. So with a cache present the callback can receive a list twice. fetchBanners saves
 * the raw reply and its time on the app only when parsing yields banners.
 */
package com.solnoto.chillx.tasks;

import android.os.AsyncTask;

import com.solnoto.chillx.api.BannerRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.callback.StatusListener;
import com.solnoto.chillx.model.Banner;
import com.solnoto.chillx.parse.BannerParser;
import com.solnoto.chillx.util.NetworkUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerTask  extends AsyncTask<Void, List<Banner>, List<Banner>> {

    private final static String TAG = BannerTask.class.getSimpleName();

    private ItemsCallback callback;
    private ChillX app;
    private BannerParser parser;

    /**
     * 900 seconds. A reply saved 16 minutes ago gives a diff of 960 and triggers a refetch; one
     * saved 10 minutes ago gives 600 and does not.
     */
    private static int CACHE_TIMEOUT_SECONDS = 15*60;


    public BannerTask(ChillX app, ItemsCallback callback) {
        this.app = app;
        this.callback = callback;
        this.parser = new BannerParser();
  }

    @Override
    protected List<Banner> doInBackground(Void... params) {
        return loadBanners();
    }

    @Override
    protected void onProgressUpdate(List<Banner>[] values) {
        super.onProgressUpdate(values);
        if (callback != null)
            callback.onTaskResult(values[0]);
    }

    @Override
    protected void onPostExecute(List<Banner> result) {
        if (callback!= null)
            callback.onTaskResult(result);

    }

    private List<Banner> loadBanners() {

        List<Banner> tempList = new ArrayList<>();
        // The in-memory copy on the app wins. Preferences are read only when it is null, and what
        // they return is kept on the app for later runs.
        if (app.bannerResponse == null)
            app.bannerResponse = app.getSharedPreferences("CINE_PREFS", app.MODE_PRIVATE).getString("bannerResponse", null);

        String bannerResponse = app.bannerResponse;
        if (bannerResponse != null) {
            try {
                // When offline, the cached text is not parsed. tempList stays empty, the status
                // listener receives the endpoint path as an error, and the empty list is still
                // published below.
                if (NetworkUtils.isNetworkConnected(app)) {
                    JSONObject jsonObject = new JSONObject(bannerResponse);
                    tempList = BannerParser.parseBanners(jsonObject);
                } else {
                    StatusListener statusListener = app.dataHelper;
                    if (statusListener != null)
                        statusListener.onError("/V2_05_Get_BannerCall.php?");
                }
            } catch (JSONException e) {
            }
            // Published whether or not parsing succeeded, so the callback's first delivery may be
            // an empty list.
            publishProgress(tempList);
            long thisTime = System.currentTimeMillis();
            // A time of 0 means it has not been loaded into memory yet. The preference default is
            // also 0, which makes diff very large and forces a refresh.
            if (app.bannerResponseTime == 0)
                app.bannerResponseTime = app.getSharedPreferences("CINE_PREFS", app.MODE_PRIVATE).getLong("bannerResponseTime", 0);
            long diff = (thisTime - app.bannerResponseTime) / 1000;

            if (diff > CACHE_TIMEOUT_SECONDS) {
                List<Banner> fresh = fetchBanners();
                // An empty fetch, from a caught exception or a reply without banners, keeps the
                // cached list instead of replacing it with nothing.
                if (!fresh.isEmpty())
                    tempList = fresh;
            }
        } else {
            // With no cached reply, nothing is published as progress and only the network result
            // is returned.
            tempList = fetchBanners();
        }

        return tempList;
    }

    private List<Banner> fetchBanners() {
        List<Banner> tempList = new ArrayList<>();
        BannerRequest bannerRequest = new BannerRequest(app);
        try {
            JSONObject jsonObject = bannerRequest.getBanner();
            tempList = BannerParser.parseBanners(jsonObject);
            // Only a non-empty parse is stored, so an empty or failed reply never overwrites a
            // good cache.
            if (!tempList.isEmpty()) {
                app.setBannerResponse(jsonObject.toString());
                app.setBannerResponseTime(System.currentTimeMillis());
            }

        } catch (ClassCastException | NoSuchAlgorithmException  | IOException e) {
            e.printStackTrace();
        }
        return tempList;
    }

}
