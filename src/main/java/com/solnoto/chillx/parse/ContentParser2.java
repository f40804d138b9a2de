/*
 * Turns content-endpoint JSON into model objects. parseContentDetails fills an existing
 * ResultGroup with one title's details, parseSeriesSimilar appends similar-content groups to a
 * ResultGroup's items, and parseSimilarContent builds a new PagedResult of ResultGroup entries.
 * Each method reads its keys with the throwing get calls inside one try, so the first missing or
 * mistyped key stops the parse and leaves the objects filled only up to that key. The error is
 * printed and not rethrown. The methods share no state; the first two write into the caller's
 * group instead of returning a new one.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.Comment;
import com.solnoto.chillx.model.ContentTag;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.model.ItemList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser2 {
    private String tag = ContentParser2.class.getSimpleName();

    /**
     * Returns true when every key was read, and false after the first JSONException, whose trace
     * is printed. On false the group keeps the values set before the failing key and its earlier
     * values for every field after it, so a false result means the group may be half updated.
     */
    public static boolean parseContentDetails(JSONObject jsonObject, ResultGroup resultGroup) throws JSONException {
        boolean success = true;

        try {
            resultGroup.setSortIndex(jsonObject.getInt("ParentID"));                    // ParentID
            resultGroup.setFileId(jsonObject.getInt("ContentId_Main"));             // ContentId_Main
            // PCTitle is stored as the description, PCSubtitle2 as the cast and PCDetails as the
            // subtitle, so readers must look in those fields for them.
            resultGroup.setDescription(jsonObject.getString("PCTitle"));                    // PCTitle
            resultGroup.setShortDescription(jsonObject.getString("PCSubtitle"));            // PCSubtitle
            resultGroup.setCast(jsonObject.getString("PCSubtitle2"));                       // PCSubtitle2
            // Rating is read as an int and widened to float, so this path always stores a
            // whole-number rating.
            resultGroup.setRating((float) jsonObject.getInt("Rating"));                 // Rating
            resultGroup.setSubtitle(jsonObject.getString("PCDetails"));                     // PCDetails
            // Both poster URLs are kept: Poster_1URL as the thumbnail and Poster_3URL in the
            // summary field.
            resultGroup.setThumbnail(jsonObject.getString("Poster_1URL"));                  // Poster_1URL
            resultGroup.setSummary(jsonObject.getString("Poster_3URL"));                    // Poster_3URL
            // These flags are true only for exactly 1, so a value of 2 reads as false. PlayDirect
            // below instead treats any non-zero value as true.
            resultGroup.setSelected(jsonObject.getInt("BuyFlag") == 1);                 // BuyFlag
            resultGroup.hd = jsonObject.getInt("IsHD") == 1;                               // IsHD
            resultGroup.alias = jsonObject.getString("PurchaseText");               // PurchaseText
            resultGroup.playbackMode = MediaItem.PlaybackMode.fromValue(jsonObject.getInt("PlayType"));             // PlayType
            resultGroup.rank = jsonObject.getInt("Isfortumo");                     // Isfortumo
            resultGroup.setPremium(jsonObject.getInt("Subcriber") == 1);                // Subcriber
            resultGroup.setVisible(jsonObject.getInt("PCPurchased") == 1);              // PCPurchased
            resultGroup.likes = jsonObject.getInt("NoOfLikes");                    // NoOfLikes
            resultGroup.saves = jsonObject.getInt("NoOfSaves");                    // NoOfSaves
            resultGroup.episode = jsonObject.getInt("IsSaranyu");                  // IsSaranyu
            resultGroup.exclusive = jsonObject.getInt("PlayDirect") != 0;             // PlayDirect
            resultGroup.trailerUrl = jsonObject.getString("ContentImageTag");               // ContentImageTag
            resultGroup.placeholder = jsonObject.getString("ContentImageTagName");           // ContentImageTagName
            // The price string is stored through setImdbId and the play URL through setLabel, so
            // those fields carry these values.
            resultGroup.setImdbId(jsonObject.getString("PCPrice"));                         // PCPrice
            resultGroup.setLabel(jsonObject.getString("PlayURL"));                          // PlayURL
            resultGroup.setNewRelease(jsonObject.getInt("ShowDetailsSection") == 1);    // ShowDetailsSection

            // Two SD and two HD tags, each built from the rate, period and text sharing a numeric
            // suffix. All four are built before any is added, so a missing HD key adds none of
            // them.
            ContentTag tag1 = new ContentTag(jsonObject.getInt("SDRate1"), jsonObject.getString("SDPeriod1"), jsonObject.getString("SDText1"));
            ContentTag tag2 = new ContentTag(jsonObject.getInt("SDRate2"), jsonObject.getString("SDPeriod2"), jsonObject.getString("SDText2"));
            ContentTag tag1a = new ContentTag(jsonObject.getInt("HDRate1"), jsonObject.getString("HDPeriod1"), jsonObject.getString("HDText1"));
            ContentTag tag2b = new ContentTag(jsonObject.getInt("HDRate2"), jsonObject.getString("HDPeriod2"), jsonObject.getString("HDText2"));

            // SD tags go to streams and HD tags to downloads, tag 1 before tag 2.
            resultGroup.addStream(tag1);
            resultGroup.addStream(tag2);
            resultGroup.addDownload(tag1a);
            resultGroup.addDownload(tag2b);

            // The list is assigned only after the loop, so comments are replaced as a whole. An
            // error inside the loop leaves the group's earlier comments in place.
            ArrayList<Comment> comments = new ArrayList<Comment>();

            // ContentTags is optional, and without it the group gets an empty comment list. When
            // present, every entry needs GenreID, TagName and TagURL.
            if (jsonObject.has("ContentTags")) {
                JSONArray contentTags = jsonObject.getJSONArray("ContentTags");

                for (int i = 0; i < contentTags.length(); ++i) {
                    JSONObject contentTag = contentTags.getJSONObject(i);

                    Comment comment = new Comment(contentTag.getInt("GenreID"), contentTag.getString("TagName"), contentTag.getString("TagURL"));

                    comments.add(comment);
                }
            }

            resultGroup.comments = comments;

        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Appends one ItemList per SeriesSimilarContent entry to resultGroup.items. Groups and
     * items are added before their fields are read, so a parse error leaves the last ones
     * half-filled and skips all later entries.
     */
    public static boolean parseSeriesSimilar(JSONObject jsonObject, ResultGroup resultGroup) {
        try {
            // Aliases the caller's list, so new groups are appended to whatever resultGroup.items
            // already holds.
            List<ItemList> itemGroups = resultGroup.items;
            JSONArray items = jsonObject.getJSONArray("SeriesSimilarContent");

            for (int i = 0; i < items.length(); ++i) {
                ItemList similarGroup = new ItemList();
                itemGroups.add(similarGroup);
                JSONObject item = items.getJSONObject(i);
                JSONArray records;

                similarGroup.title = item.getString("Display_Flag");
                records = item.getJSONArray("records");

                for (int j = 0; j < records.length(); ++j) {
                    JSONObject record = records.getJSONObject(j);
                    // IsPack selects the pack type handed to the factory, and the first factory
                    // argument is fixed to false here.
                    MediaItem.PackType packType = MediaItem.PackType.fromValue(record.getInt("IsPack"));
                    MediaItem mediaItem = MediaItemFactory.create(false, packType);

                    similarGroup.items.add(mediaItem);

                    mediaItem.setFileId(record.getInt("ContentID_S"));
                    mediaItem.setDescription(record.getString("Title_S"));
                    mediaItem.setRating((float) record.getInt("Rating_S"));
                    // The poster URL goes through setReleaseDate, Category_Id becomes the sort
                    // index and Genre_Id the sequence, so those fields hold these values.
                    mediaItem.setReleaseDate(record.getString("PosterURL_S"));
                    mediaItem.setReaction(MediaItem.Reaction.fromValue(record.getInt("ShowRatingsFlag")));
                    mediaItem.setShortDescription(record.getString("PCSubtitle"));
                    mediaItem.genre = record.getString("DisplayID");
                    mediaItem.exclusive = record.getInt("PlayDirect") != 0;
                    mediaItem.setLabel(record.getString("PlayURL"));
                    mediaItem.episode = record.getInt("IsSaranyu");

                    // Set once per record, so the last record of the group decides hasMore. A
                    // group with no records keeps the default.
                    similarGroup.hasMore = record.getInt("ShowMoreFlag") != 0;

                    mediaItem.setSortIndex(record.getInt("Category_Id"));
                    mediaItem.setSequence(record.getInt("Genre_Id"));
                    mediaItem.setCover(record.getString("GenreName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Builds one ResultGroup per SimilarContent record, each with the given pack type. A record is
     * added only after all its fields parse, so a JSON or number error drops that record and every
     * later one while keeping the earlier ones. After such an error the result is still returned,
     * not null.
     */
    public static PagedResult<MediaItem> parseSimilarContent(JSONObject jsonObject, MediaItem.PackType packType) {
        PagedResult<MediaItem> pagedResult = new PagedResult<MediaItem>();
        List<MediaItem> items = pagedResult.items;

        try {
            JSONArray records = jsonObject.getJSONArray("SimilarContent");

            for (int i = 0; i < records.length(); ++i) {
                // Instances go into a MediaItem list, so ResultGroup is a MediaItem subtype.
                ResultGroup item = new ResultGroup(packType);
                JSONObject record = records.getJSONObject(i);

                item.setFileId(record.getInt("Content_id"));
                item.setSortIndex(record.getInt("Filter"));
                item.setShortDescription(record.getString("PCSubtitle"));
                // optString does not throw when PCSubtitle2 is absent, so this is the one key here
                // whose absence does not end the parse.
                item.setCast(record.optString("PCSubtitle2"));
                item.setDescription(record.getString("Display_Name"));
                // Rating arrives as a string here. A non-numeric value throws
                // NumberFormatException, which this catch also handles.
                item.setRating(Float.parseFloat(record.getString("Rating")));
                item.trailerUrl = record.getString("ContentImageTag");
                item.placeholder = record.getString("ContentImageTagName");
                item.likes = record.getInt("NoOfLikes");
                item.saves = record.getInt("NoOfSaves");
                // The two keys differ only by an underscore: ImagePreview fills the summary and
                // Image_Preview the banner.
                item.setSummary(record.getString("ImagePreview"));
                item.setBanner(record.getString("Image_Preview"));

                items.add(item);
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return pagedResult;
    }
}
