/*
 * Converts a banner-list JSON response into Banner objects, reading the entries of the
 * "BannerList" array in order and setting the optional fields only when their keys are present. A
 * JSON error ends parsing early but still returns the banners built so far.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.Banner;
import com.solnoto.chillx.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser
{
    private static final String TAG = BannerParser.class.getSimpleName();

    public static List<Banner> parseBanners(final JSONObject jsonContent)
    {
        final List<Banner> result = new ArrayList<>();

        try
        {
            final JSONArray bannerList = jsonContent.getJSONArray("BannerList");

            for (int i=0; i<bannerList.length(); i++)
            {
                final JSONObject bannerJson = bannerList.getJSONObject(i);

                // Only the exact string "5" yields true; any other value such as "4" or "5.0"
                // yields false, and a missing key throws.
                final boolean ratings = bannerJson.getString("Ratings").equals("5");

                // PContentID and ParentID arrive as strings and are converted with
                // Integer.parseInt, while PlayDirect and UGC_Content are integers read as flags
                // where any nonzero value means true.
                final Banner banner =
                        new Banner(bannerJson.getString("Lang"),
                        Integer.parseInt(bannerJson.getString("PContentID")),
                        bannerJson.getString("BannerTitle"),
                        bannerJson.getString("BannerSubtitle"),
                        bannerJson.getString("PosterURL"),
                        ratings,
                        Integer.parseInt(bannerJson.getString("ParentID")),
                        bannerJson.getString("ContentImageTag"),
                        bannerJson.getString("ContentImageTagName"),
                        bannerJson.getInt("PlayDirect") != 0,
                        bannerJson.getInt("IsSaranyu"),
                        bannerJson.getString("PlayURL"),
                        bannerJson.getInt("NoofLikes"),
                        bannerJson.getString("DisplayID"),
                        bannerJson.getString("Native_Instream_Ad_Spot"),
                        MediaItem.AdType.fromValue(bannerJson.getInt("Native_Instream_AdCd")),
                        bannerJson.getInt("UGC_Content") != 0);

                // Optional fields
                if (bannerJson.has("PlayUrlOut"))
                    banner.playUrlOut = bannerJson.getInt("PlayUrlOut") != 0;

                if (bannerJson.has("INKA_CID"))
                    banner.trailerUrl = bannerJson.getString("INKA_CID");

                result.add(banner);
            }
        }
        catch (JSONException je)
        {
            // A missing or mistyped key in one entry aborts the whole loop, so later entries are
            // dropped too and the list keeps only the banners added before the failure.
            je.printStackTrace();
        }

        return result;
    }
}
