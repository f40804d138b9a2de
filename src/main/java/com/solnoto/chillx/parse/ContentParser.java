/*
 * Turns content JSON into Channel, Category, MediaDetails and VideoItem objects, and patches
 * subscriber counts back into a sections JSON string. parseChannel is the shared worker:
 * parseChannels, parseRecTypes and parseSections each walk their own array and pass every channel
 * object to it with a null target, while a caller holding an existing Channel can pass it in to
 * merge fresh data. Most methods catch JSONException, print it and return what they have (an empty
 * or partial list, false, or null); parseVideos instead rethrows.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse channel, category, section and video JSON content from responses.
 */
public class ContentParser
{
    public static final String TAG = ContentParser.class.getSimpleName();

    public static List<Channel> parseChannels(final JSONObject json)
    {
        final List<Channel> result = new ArrayList<>();

        try
        {
            JSONArray chanJson = json.getJSONArray("channels");

            for (int i=0; i < chanJson.length(); i++)
            {
                // A channel that fails to parse comes back as null and is still added, so the list
                // can hold null entries.
                result.add(parseChannel(chanJson.getJSONObject(i), null));
            }
        } catch (JSONException je)
        {
            je.printStackTrace();
        }

        return result;
    }

    public static Map<MediaItem.SortOrder, List<Channel>> parseRecTypes(final JSONObject json)
    {
        final Map<MediaItem.SortOrder, List<Channel>> recMap = new HashMap<>();

        try
        {
            final JSONArray jsonRecommendations = json.getJSONArray("recTypes");

            for (int i=0; i < jsonRecommendations.length(); i++)
            {
                final JSONObject jsonRec = jsonRecommendations.getJSONObject(i);

                final JSONArray jsonChannels = jsonRec.getJSONArray("channels");

                final List<Channel> channels = new ArrayList<>();
                for (int j=0; j<jsonChannels.length(); j++)
                {
                    channels.add(parseChannel(jsonChannels.getJSONObject(j), null));
                }

                // SortOrder.fromName turns the recType string into the key; if two entries map to
                // the same key, the later list replaces the earlier one. An exception in any entry
                // stops the loop, leaving only the rec types put before it.
                recMap.put(MediaItem.SortOrder.fromName(jsonRec.getString("recType")), channels);
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return recMap;
    }

    public static ArrayList<Category> parseCategories(final JSONObject json)
    {
        ArrayList<Category> result = new ArrayList<>();

        try {
            JSONArray letCats = json.getJSONArray("categories");
            for (int i = 0; i < letCats.length(); i++) {
                // Each category needs both categoryId and categoryName; one missing key ends the
                // loop and returns the categories read so far.
                result.add(new Category(letCats.getJSONObject(i)
                                                       .getInt("categoryId"),
                                          letCats.getJSONObject(i).getString("categoryName")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean parseSuccess(JSONObject json)
    {
        boolean success = false;

        try
        {
            // Returns false when "success" is absent or not a boolean.
            success = json.getBoolean("success");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return success;
    }

    public static List<MediaDetails> parseSections(final JSONObject json)
    {
        final List<MediaDetails> mediaDetails = new ArrayList<>();

        try
        {
            final JSONArray jsonSections = json.getJSONArray("sections");

            for (int i=0; i<jsonSections.length(); i++)
            {
                final JSONObject sectionObj = jsonSections.getJSONObject(i);

                final MediaDetails details = new MediaDetails();
                final List<Channel> channels = new ArrayList<>();

                // A section missing sectionTitle or channels ends parsing, and that section is not
                // added because details is only appended after its channels are built.
                details.title = sectionObj.getString("sectionTitle");

                final JSONArray jsonChannels = sectionObj.getJSONArray("channels");

                for (int j = 0; j < jsonChannels.length(); j++)
                {
                    channels.add(parseChannel(jsonChannels.getJSONObject(j), null));
                }

                details.sources = channels;
                mediaDetails.add(details);
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return mediaDetails;
    }

    public static ArrayList<VideoItem> parseVideos(JSONObject jsonObject)
            throws JSONException
    {
        ArrayList<VideoItem> result = new ArrayList<>();

        try
        {
            JSONArray jsonArray = jsonObject.getJSONArray("videos");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                final JSONObject jsonObj = jsonArray.getJSONObject(i);
                // channelId is read as an int and turned into a string by concatenation, e.g. 42
                // becomes "42".
                final VideoItem video = new VideoItem(jsonObj.getInt("videoId"), jsonObj.getInt("channelId")
                        + "", jsonObj.getString(
                        "title"), jsonObj.getString("description"), jsonObj.getString("categories"), jsonObj.getString("language"),
                                                          jsonObj.getInt("privacy"), jsonObj.getString("playUrl"));
                // Values are stored as read: commentsCount goes into ageRating and the time value
                // into size.
                video.views = jsonObj.getInt("viewedCount");
                video.ageRating = jsonObj.getInt("commentsCount");
                video.duration = jsonObj.getInt("duration");
                video.size = jsonObj.getLong("time");

                video.setSummary(jsonObj.getString("thumbImageUrl"));

                List<Category> categories = new ArrayList<>();
                // categoryList objects take priority; only when that key is absent is the
                // comma-separated categories string used, and here pieces are not checked with
                // isInteger, so each must parse as an int, e.g. "3,7" gives ids 3 and 7.
                if (jsonObj.has("categoryList"))
                {
                    JSONArray jsonCategories = jsonObj.getJSONArray("categoryList");
                    for (int j = 0; j < jsonCategories.length(); j++)
                    {
                        JSONObject jsonCategory = jsonCategories.getJSONObject(j);
                        categories.add(new Category(jsonCategory.getInt("categoryId"),
                                                    jsonCategory.getString("categoryName")));
                    }
                }
                else if (jsonObj.has("categories"))
                {
                    for (final String cat : jsonObj.getString("categories").split(","))
                    {
                        categories.add(new Category(Integer.parseInt(cat)));
                    }
                }

                video.genres = categories;
                result.add(video);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Rethrowing means one bad video discards the whole result; callers get an exception
            // rather than a partial list.
            throw e;
        }

        return result;
    }

    /**
     * Fills channel, or a new Channel when channel is null, from one channel object and returns
     * it, or null on any JSONException. Each field is written only when the JSON value is nonzero,
     * non-empty or true, so merging into an existing Channel never clears a value: a JSON
     * subscribed of false leaves an earlier true in place, and a channelId of 0 keeps the old id.
     */
    public static Channel parseChannel(JSONObject jsonObject, Channel channel)
    {
        Channel chan = channel == null ? new Channel() : channel;

        try
        {
            // getInt, getLong and getBoolean require their keys, so a missing channelId,
            // channelPrivacy, time, subscribed, userId, default, channelCount, subscribers,
            // videoCount, viewCount or owner ends parsing with a null result.
            if ((jsonObject.getInt("channelId") != 0))
            {
                chan.id = (jsonObject.getInt("channelId"));
            }

            // isNull is true both for an absent key and for JSON null, so string fields are
            // optional; the empty-string check keeps an existing value from being blanked.
            if (!jsonObject.isNull("channelName") && !jsonObject.getString("channelName").isEmpty())
            {
                chan.title = (jsonObject.getString("channelName"));
            }

            if (!jsonObject.isNull("description") && !jsonObject.getString("description").isEmpty())
            {
                chan.description = (jsonObject.getString("description"));
            }

            if (!jsonObject.isNull("channelLanguage") && !jsonObject.getString("channelLanguage").isEmpty())
            {
                chan.language = (LanguageFragment.Language.fromName(jsonObject.getString("channelLanguage")));
            }

            if ((jsonObject.getInt("channelPrivacy") != 0))
            {
                chan.visibility = (Channel.Privacy.fromCode(jsonObject.getInt("channelPrivacy")));
            }

            if (!jsonObject.isNull("location") && !jsonObject.getString("location").isEmpty())
            {
                chan.location = (jsonObject.getString("location"));
            }

            if ((jsonObject.getLong("time") != 0))
            {
                chan.createdAt = (jsonObject.getLong("time"));
            }

            if ((jsonObject.getBoolean("subscribed")))
            {
                chan.subscribed = (jsonObject.getBoolean("subscribed"));
            }

            if ((jsonObject.getInt("userId") != 0))
            {
                // userId is kept as a string, e.g. 17 becomes "17".
                chan.ownerId = ("" + jsonObject.getInt("userId"));
            }

            if (!jsonObject.isNull("userName") && !jsonObject.getString("userName").isEmpty())
            {
                chan.userName = (jsonObject.getString("userName"));
            }

            if (jsonObject.getBoolean("default"))
            {
                chan.isDefault = (jsonObject.getBoolean("default"));
            }

            if ((jsonObject.getInt("channelCount") != 0))
            {
                chan.channelCount = (jsonObject.getInt("channelCount"));
            }

            if ((jsonObject.getInt("subscribers") != 0))
            {
                chan.subscribers = (jsonObject.getInt("subscribers"));
            }

            if ((jsonObject.getInt("videoCount") != 0))
            {
                chan.videoCount = (jsonObject.getInt("videoCount"));
            }

            if ((jsonObject.getInt("viewCount") != 0))
            {
                chan.viewCount = (jsonObject.getInt("viewCount"));
            }

            if ((jsonObject.getBoolean("owner")))
            {
                chan.owner = (jsonObject.getBoolean("owner"));
            }

            if (!jsonObject.isNull("channelImage") && !jsonObject.getString("channelImage").isEmpty())
            {
                chan.image = (jsonObject.getString("channelImage"));
            }

            if (!jsonObject.isNull("channelWallImage") && !jsonObject.getString("channelWallImage").isEmpty())
            {
                chan.wallImage = (jsonObject.getString("channelWallImage"));
            }

            if (!jsonObject.isNull("videoThumbImages") && !jsonObject.getString("videoThumbImages").isEmpty())
            {
                // Read as an array; entries that parseStringArray cannot read as strings are
                // skipped.
                chan.videoThumbImages = (parseStringArray(jsonObject.getJSONArray("videoThumbImages")));

            }

            // Category parsing: a channel may have an array of category objects, a comma separated list of
            // categories, or none at all.
            List<Category> categories = new ArrayList<>();
            // categoryList is required even when empty: a missing key throws and the channel comes
            // back null. A non-empty array wins over the categories string.
            JSONArray jsonCategories = jsonObject.getJSONArray("categoryList");
            if (jsonCategories.length() > 0)
            {
                for (int i=0; i<jsonCategories.length(); i++)
                {
                    final JSONObject jsonCategory = jsonCategories.getJSONObject(i);

                    categories.add(new Category(jsonCategory.getInt("categoryId"),
                                                jsonCategory.getString("categoryName")));
                }
            }
            else if (jsonObject.has("categories"))
            {
                // Each comma-separated piece becomes an id category if isInteger accepts it and a
                // named category otherwise, e.g. "3,Drama" gives Category(3) and
                // Category("Drama"). An empty string splits into one empty piece and so yields one
                // named category with an empty name.
                for (final String cat : jsonObject.getString("categories").split(","))
                {
                    if (isInteger(cat))
                        categories.add(new Category(Integer.parseInt(cat)));
                    else
                        categories.add(new Category(cat));
                }
            }

            // Leaving tags unchanged when nothing was found keeps any tags an existing channel
            // already had.
            if (!categories.isEmpty())
                chan.tags = categories;
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            // When a channel was passed in, the fields assigned before the failure stay on that
            // object even though null is returned.
            chan = null;
        }

        return chan;
    }

    /**
     * Extract subscription status
     */
    public static Channel parseSubscription(JSONObject jsonObject, Channel chan)
    {
        // Only the subscribed flag is touched, and unlike parseChannel a false value does
        // overwrite an earlier true. A missing key returns null instead of the channel.
        if (chan == null)
            chan = new Channel();

        try
        {
            chan.subscribed = (jsonObject.getBoolean("subscribed"));
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            chan = null;
        }

        return chan;
    }

    private static List<String> parseStringArray(JSONArray jsonArray)
    {
        List<String> result = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++)
        {
            // The try sits inside the loop so one unreadable entry is skipped and the rest are
            // still collected.
            try
            {
                result.add(jsonArray.getString(i));
            }
            catch (JSONException je)
            {
                je.printStackTrace();
            }
        }

        return result;
    }

    private static boolean isInteger(String str)
    {
        boolean result = false;
        try
        {
            // E.g. "12" and "-4" pass, while "Drama", " 12" with a leading space, and "3000000000"
            // (outside int range) fail.
            Integer.parseInt(str);
            result = true;
        }
        catch (NumberFormatException nfe)
        {
            // Not an integer
        }

        return result;
    }

    /**
     * Parses the sections JSON text, sets subscribers to channel.subscribers on every channel
     * whose channelId equals channel.id in any section, then serializes the whole tree again. Any
     * JSONException, such as invalid input text or a channel without channelId, makes it return
     * null instead of a string.
     */
    public static String applySubscribers(String sectionJson, Channel channel)
    {
        String result = null;

        try
        {
            final JSONObject jsonObj = new JSONObject(sectionJson);

            final JSONArray sections = jsonObj.getJSONArray("sections");
            for (int i=0; i<sections.length(); i++)
            {
                final JSONArray channels = sections.getJSONObject(i).getJSONArray("channels");
                for (int j=0; j<channels.length(); j++)
                {
                    final JSONObject jsonChannel = channels.getJSONObject(j);
                    if (jsonChannel.getInt("channelId") == channel.id)
                    {
                        // Apply subscriber count to JSON content
                        jsonChannel.put("subscribers", channel.subscribers);
                    }
                }
            }

            result = jsonObj.toString();
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return result;
    }
}
