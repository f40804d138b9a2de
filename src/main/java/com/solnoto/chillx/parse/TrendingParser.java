/*
 * Reads trending search words and trending tags into ContentInfo lists. The tags can also be
 * nested in a two-level map keyed by content category, then by sort order.
 * parseTrendingTagsGrouped parses exactly as parseTrendingTags does and then hands the list to
 * groupByCategory. Each parse method catches JSONException and returns what it has.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingParser {
    private final static String tag = TrendingParser.class.getSimpleName();

    /**
     * Uses the three-argument ContentInfo constructor, with no category id or language, unlike the
     * tag parsers. It returns the entries read before any failure.
     */
    public static List<ContentInfo> parseSearchTrending(JSONObject jsonObject) throws JSONException {
        List<ContentInfo> items = new ArrayList<ContentInfo>();

        try {
            // SearchTrending may be an array or array text, and both survive the toString and
            // re-parse.
            JSONArray jsonItems = new JSONArray(jsonObject.get("SearchTrending").toString());

            for (int i = 0; i < jsonItems.length(); ++i) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);

                items.add(new ContentInfo(jsonItem.getString("RecType"), jsonItem.getString("item"), jsonItem.getInt("Countofwords")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    public static Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> parseTrendingTagsGrouped(JSONObject jsonObject) throws JSONException {
        List<ContentInfo> items = new ArrayList<ContentInfo>();
        Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> trendingMap = new HashMap<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>>();

        try {
            JSONArray jsonItems = new JSONArray(jsonObject.get("TrendingTags").toString());

            for (int i = 0; i < jsonItems.length(); ++i) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);

                items.add(new ContentInfo(jsonItem.getString("RecType"), jsonItem.getInt("category_id"), jsonItem.getString("item"), jsonItem.getInt("Countofwords"), jsonItem.getString("ItemLang")));
            }

            // Grouping runs only after every tag parses, so an error in any tag leaves the initial
            // empty map rather than a partial grouping.
            trendingMap = groupByCategory(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trendingMap;
    }

    /**
     * Same parse as the grouped form but returns the flat list, keeping the tags read before any
     * failure.
     */
    public static List<ContentInfo> parseTrendingTags(JSONObject jsonObject) throws JSONException {
        List<ContentInfo> items = new ArrayList<ContentInfo>();

        try {
            JSONArray jsonItems = new JSONArray(jsonObject.get("TrendingTags").toString());

            for (int i = 0; i < jsonItems.length(); ++i) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);

                items.add(new ContentInfo(jsonItem.getString("RecType"), jsonItem.getInt("category_id"), jsonItem.getString("item"), jsonItem.getInt("Countofwords"), jsonItem.getString("ItemLang")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Buckets tags in list order. Each new category gets its own inner map, and each new sort
     * order within it gets a new list, so every item lands in exactly one list and keeps its input
     * order there. An empty input gives an empty map.
     */
    private static Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> groupByCategory(List<ContentInfo> items) {
        Map<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>> mediaMap = new HashMap<MediaItem.ContentCategory, Map<MediaItem.SortOrder, List<ContentInfo>>>();

        for (int i = 0; i < items.size(); ++i) {
            MediaItem.ContentCategory category;
            Map<MediaItem.SortOrder, List<ContentInfo>> sortMap;
            MediaItem.SortOrder sortOrder;
            ContentInfo item;
            List<ContentInfo> tagItems;

            item = items.get(i);
            category = MediaItem.ContentCategory.fromId(item.size);

            if (mediaMap.containsKey(category))
                sortMap = mediaMap.get(category);
            else {
                sortMap = new HashMap<MediaItem.SortOrder, List<ContentInfo>>();
                mediaMap.put(category, sortMap);
            }

            sortOrder = MediaItem.SortOrder.fromName(item.title);

            if (sortMap.containsKey(sortOrder))
                tagItems = sortMap.get(sortOrder);
            else {
                tagItems = new ArrayList<ContentInfo>();
                sortMap.put(sortOrder, tagItems);
            }

            // Example: two tags with the same category and different sort orders give one outer
            // entry whose inner map holds two lists of one item each.
            tagItems.add(item);
        }

        return mediaMap;
    }
}
