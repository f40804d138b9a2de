/*
 * Turns a search response into a PagedResult of named MediaCollection groups, one per SearchResult
 * entry, each holding the MediaItems from its Records array. The page-level fields are set along
 * the way: nextToken from SubHeading and hasMore from the entries' ShowTags flags. A collection is
 * added only after all its records parse. On a JSON or number error the result keeps the
 * collections finished before it, drops the one in progress, and is still returned rather than
 * null.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.MediaCollection;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.PagedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser {
    private final static String tag = SearchParser.class.getSimpleName();

    public static PagedResult<MediaCollection> parseSearchResults(JSONObject jsonObject) {
        PagedResult<MediaCollection> pagedResult = new PagedResult<MediaCollection>();
        List<MediaCollection> collections = pagedResult.items;

        try {
            // SearchResult may be an array or a string of array text, and the toString and
            // re-parse accept both.
            JSONArray jsonCollections = new JSONArray(jsonObject.get("SearchResult").toString());

            // Read before the loop, so the token survives a failure in a later entry.
            if (jsonObject.has("SubHeading"))
                pagedResult.nextToken = jsonObject.getString("SubHeading");

            for (int i = 0; i < jsonCollections.length(); ++i) {
                MediaCollection mediaCollection = new MediaCollection();
                JSONObject jsonCollection = jsonCollections.getJSONObject(i);

                mediaCollection.name = jsonCollection.getString("Filter");

                // Each entry that has ShowTags overwrites hasMore, so the last such entry decides
                // it. With none, hasMore keeps its default.
                if (jsonCollection.has("ShowTags"))
                    pagedResult.hasMore = jsonCollection.getInt("ShowTags") != 0;

                JSONArray jsonItems = jsonCollection.getJSONArray("Records");
                ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

                for (int j = 0; j < jsonItems.length(); ++j) {
                    JSONObject jsonItem = jsonItems.getJSONObject(j);
                    // A non-zero UGC_Content makes the factory's first argument true. No pack type
                    // is given.
                    MediaItem mediaItem = MediaItemFactory.create(jsonItem.getInt("UGC_Content") != 0, null);

                    // FilterType, Content_id and NoOflikes arrive as strings. A non-numeric value
                    // throws NumberFormatException, which the catch below also handles.
                    mediaItem.setSortIndex(Integer.parseInt(jsonItem.getString("FilterType")));
                    mediaItem.setFileId(Integer.parseInt(jsonItem.getString("Content_id")));
                    mediaItem.setDescription(jsonItem.getString("Display_Name"));
                    mediaItem.setShortDescription(jsonItem.getString("PCSubtitle"));
                    // Rating arrives as text and is parsed to a float, so "4.5" gives 4.5f, not a
                    // whole number.
                    mediaItem.setRating(Float.parseFloat(jsonItem.getString("Rating")));
                    mediaItem.setSummary(jsonItem.getString("Image_Preview"));
                    mediaItem.setReleaseDate(jsonItem.getString("ImagePreview"));
                    mediaItem.likes = Integer.parseInt(jsonItem.getString("NoOflikes"));
                    // ageRating receives the comment count.
                    mediaItem.ageRating = jsonItem.getInt("NoOfComments");
                    mediaItem.setCast(jsonItem.getString("PCSubtitle2"));
                    mediaItem.trailerUrl = jsonItem.getString("ContentImageTag");
                    mediaItem.placeholder = jsonItem.getString("ContentImageTagName");
                    // Depends on setSortIndex having run above. The playback mode comes from the
                    // category looked up by the FilterType sort index, not from a key of its own.
                    mediaItem.playbackMode = MediaItem.ContentCategory.fromId(mediaItem.getSortIndex()).getPlaybackMode();
                    mediaItem.genre = jsonItem.getString("DisplayID");
                    mediaItem.setReaction(MediaItem.Reaction.fromValue(jsonItem.getInt("ShowRatingsFlag")));

                    // These three keys are optional. When absent, the item keeps whatever the
                    // factory set.
                    if (jsonItem.has("PlayUrlOut"))
                        mediaItem.sponsored = jsonItem.getInt("PlayUrlOut") != 0;

                    if (jsonItem.has("PlayURL"))
                        mediaItem.setLabel(jsonItem.getString("PlayURL"));

                    if (jsonItem.has("INKA_CID"))
                        mediaItem.setStreamUrl(jsonItem.getString("INKA_CID"));

                    mediaItems.add(mediaItem);
                }

                mediaCollection.items = mediaItems;

                collections.add(mediaCollection);
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return pagedResult;
    }
}
