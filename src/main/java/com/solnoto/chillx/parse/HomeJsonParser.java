/*
 * Turns the server's home feed, category, featured, content detail and similar-content JSON into
 * MediaDetails, CategoryGroup and MediaItem models, and rewrites cached responses after a comment
 * count changes. List records become items through parseContentItem, while applyContentDetails
 * fills an item that already exists from a detail response. Besides building models,
 * parseHomeSections and applyContentDetails store server-driven settings on the ChillX app object
 * and in the CINE_PREFS shared preferences, and parseHomeSections also sets fields on the hosting
 * HomeActivity. Records sit under Categories, then RecTypes, then records, then subrecords, where
 * Categories and subrecords may each be a single object or an array.
 */
package com.solnoto.chillx.parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.HomeFragment;
import com.solnoto.chillx.model.CategoryGroup;
import com.solnoto.chillx.model.Comment;
import com.solnoto.chillx.model.ContentTag;
import com.solnoto.chillx.model.DownloadUrl;
import com.solnoto.chillx.model.Item;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItem.AdType;
import com.solnoto.chillx.model.MediaItem.ContentCategory;
import com.solnoto.chillx.model.MediaItem.PlaybackMode;
import com.solnoto.chillx.model.MediaItem.Reaction;
import com.solnoto.chillx.model.MediaItem.SortOrder;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.PagedResult;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonParser {

	private String tag = HomeJsonParser.class.getSimpleName();
	
	/**
	 * Builds one CategoryGroup per category object, keyed by ContentCategory.fromId of its
	 * ParentID. A JSONException while walking is printed and swallowed, so the map holds whatever
	 * categories were parsed before the failure, and a response without Categories gives an empty
	 * map.
	 */
	public static Map<ContentCategory, CategoryGroup> parseCategories(JSONObject json) throws JSONException {
		Map<ContentCategory, CategoryGroup> categories = new HashMap<ContentCategory, CategoryGroup>();
		
		if (json.has("Categories")) {
			try {
				Object object = json.get("Categories");
				
				// Categories may arrive as an array of category objects or as one object; both
				// shapes feed parseCategory with the same map.
				if (object instanceof JSONArray) {
					JSONArray categoryArray = (JSONArray) object;
					for (int i = 0; i < categoryArray.length(); i++) {
						parseCategory(categoryArray.getJSONObject(i), categories);
					}
				} else {
						parseCategory((JSONObject) object, categories);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return categories;
	}
	
	/**
	 * Parses one page of the home feed into sections and updates server-driven settings on app and
	 * in CINE_PREFS. pos is the number of sections already shown before this page and page is the
	 * page index. Missing required keys throw JSONException to the caller, and a null fragment
	 * skips the HomeActivity updates at the end.
	 */
	public static List<MediaDetails> parseHomeSections(JSONObject json, ChillX app, HomeFragment fragment, boolean parseDate, int pos, int page) throws JSONException {
		// CurrentDatetime is read even when parseDate is false, so the key is required on every
		// page.
		JSONObject time = json.getJSONObject("CurrentDatetime");
		
		if (parseDate) {
			Date date = CommonUtils.parseDate(time.getString("date"), "yyyy-MM-dd HH:mm:ss");
			Date localDate = new Date();
			// Milliseconds the device clock runs ahead of the server clock; a server time of
			// 12:00:00 and a device time of 12:00:05 give 5000. The value is kept on app and
			// written to CINE_PREFS.
			long timeDiff = localDate.getTime() - date.getTime();
			app.timeDifference = timeDiff;
			SharedPreferences.Editor editor = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
			editor.putLong("timeDifference", timeDiff);
			editor.commit();
			app.setTimeDifferenceNotReceived(false);
		}
		
		// Show tabs?
		int paidTabs = json.getInt("ShowTabs");
		// Only the value 1 turns tabs on; the result is both kept on app and written to
		// CINE_PREFS.
		boolean showTabs = paidTabs == 1;
		app.showHomeTabs = showTabs;
		SharedPreferences.Editor editor = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
		editor.putBoolean("showHomeTabs", showTabs);
		editor.commit();

		// The tab layout is read only on the first page.
		if (app.isShowHomeTabs() && page == 0) {
			// Only do this the first time
			String tabOrderList = json.getString("TabOrderList");
			List<Integer> tabContentIds = new ArrayList<Integer>();
			List<Integer> moreContentIds = new ArrayList<Integer>();
			int count = 0;
			boolean moreButton = true;
			
			// TabOrderList must hold at least six comma-separated integers: indexes 0 to 2 are the
			// main tab content types, index 3 switches the More button, and indexes 4 and 5 are
			// the More tab's content types, with zero meaning unused. For "5,0,7,1,8,0" this gives
			// tabs [5, 7], More ids [8], moreButton true and count 3. An empty string leaves both
			// lists empty and moreButton true without counting it.
			if (!tabOrderList.isEmpty()) {
				List<String> tabContentTypes = Arrays.asList(tabOrderList.split(","));
				
				for (int i = 0; i < 3; i++) {
					String code = tabContentTypes.get(i);
					if (Integer.valueOf(code) != 0) {
						count++;
						tabContentIds.add(Integer.valueOf(code));
					}
				}
				
				for (int i = 4; i < 6; i++) {
					String code = tabContentTypes.get(i);
					if (Integer.valueOf(code) != 0) {
						moreContentIds.add(Integer.valueOf(code));
					}
				}
				
				String moreId = tabContentTypes.get(3);
				moreButton = Integer.valueOf(moreId) != 0;
				if (moreButton) {
					count++;
				}
			}
			
			// Lists are compared by their joined string form and only set when different, so an
			// unchanged layout does not call the setters.
			if (!CommonUtils.joinIntList(app.getTabContentTypes()).equals(CommonUtils.joinIntList(tabContentIds))) {
				app.setTabContentTypes(tabContentIds);
			}
			if (!CommonUtils.joinIntList(app.getMoreTabContentTypes()).equals(CommonUtils.joinIntList(moreContentIds))) {
				app.setMoreTabContentTypes(moreContentIds);
			}
			app.showMoreTab = moreButton;
			
			SharedPreferences.Editor e = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
			e.putBoolean("showMoreTab", moreButton);
			e.commit();
			
			// Tabs visible counter
			count = count + 1;
			app.tabCount = count;
			SharedPreferences.Editor f = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
			f.putInt("tabCount", count);
			f.commit();
		}
		
		// DynamicUser and FreqUser are optional; when absent the earlier app values stay as they
		// are.
		if (json.has("DynamicUser")) {
			app.setDynamic(json.getInt("DynamicUser"));
		}
		
		if (json.has("FreqUser")) {
			int freq = json.getInt("FreqUser");
			boolean ready = freq == 1;
			app.ready = ready;
			SharedPreferences.Editor e = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
			e.putBoolean("isFrequent", ready);
			e.commit();
		}
		
		// Popup_Id is required and stored on the shared Item instance, not on app.
		Item.getInstance().popupId = json.getInt("Popup_Id");

		List<MediaDetails> sections = new ArrayList<MediaDetails>();
		
		JSONArray sectionArray = json.getJSONArray("Sections");
		// Each section's records become MediaItems through parseContentItem with no genre, cover,
		// token or ad values, and with the section's sortOrder passed as parentId, which sets the
		// item's sort index and playback mode.
		for (int i = 0; i < sectionArray.length(); i++) {
			JSONObject sectionJson = sectionArray.getJSONObject(i);
			MediaDetails section = new MediaDetails(sectionJson.getString("SectionName"), sectionJson.getString("Heading"), 
					sectionJson.getString("KeyName"), sectionJson.getInt("ParentID"), sectionJson.getInt("ShowMoreFlag") == 1, 
					sectionJson.getString("InstructionText"), MediaItem.AdType.fromValue(sectionJson.getInt("NativeAdFlag")), 
					MediaItem.AdType.fromValue(sectionJson.getInt("BannerAdFlag")), sectionJson.getString("Banner_Ad_Spot"),
					sectionJson.getInt("IsPack") == 1);
			sections.add(section);
			
			JSONArray contentArray = sectionJson.getJSONArray("records");
			for (int j = 0; j < contentArray.length(); j++) {
				MediaItem item = parseContentItem(contentArray.getJSONObject(j), 0, null, section.sortOrder, null, null, null, null);
				section.items.add(item);
			}
		}
		
		// ChannelPosList gives 1-based positions across the whole feed where an empty MediaDetails
		// is inserted. A position is used only if it lies after the pos sections already shown and
		// within this page's reach. With pos 10, five sections and "12,20": 12 inserts at index 1
		// and the list grows to six; 20 needs 17 ≥ 20 and is skipped. Each insert grows the list,
		// so positions are handled in listed order.
		String channels = json.getString("ChannelPosList"); 
		List<Integer> categoryIds = new ArrayList<Integer>();
		
		if (!channels.isEmpty()) {
			for (String value : Arrays.asList(channels.split(","))) {
				Integer code = Integer.valueOf(value);
				// Every listed position is collected, inserted or not, and handed to HomeActivity
				// below.
				categoryIds.add(code);
				
				if (pos < code) {
					if ((sections.size() + pos + 1) >= code) {
						// Add a placeholder
						MediaDetails placeholder = new MediaDetails();
						sections.add(code - pos - 1, placeholder);
					}
				}
			}
		}

        // The found activity is cast to HomeActivity, so the fragment must be hosted by one;
        // ExitAdCode, Exit_Ad_Spot, SplashScreenURL, DisplayNextPage and PageIndex are only read
        // when fragment is non-null.
        if (fragment != null) {
            ((HomeActivity) ActivityUtils.findActivity(fragment)).adType = AdType.fromValue(json.getInt("ExitAdCode"));
            ((HomeActivity) ActivityUtils.findActivity(fragment)).adUnitId = json.getString("Exit_Ad_Spot");
            ((HomeActivity) ActivityUtils.findActivity(fragment)).downloadSplash(json.getString("SplashScreenURL"));
            ((HomeActivity) ActivityUtils.findActivity(fragment)).showBanner = json.getInt("DisplayNextPage") != 0;
            ((HomeActivity) ActivityUtils.findActivity(fragment)).tabPosition = json.getInt("PageIndex");
            ((HomeActivity) ActivityUtils.findActivity(fragment)).categoryIds = categoryIds;
		}
		
		return sections;
	}
	
	/**
	 * Reads a response holding exactly one category and flattens its records into one list; any
	 * other number of categories, or a RecTypes entry whose records holds other than one record,
	 * adds nothing. JSON errors are printed and swallowed, so the result keeps the items parsed
	 * before the failure.
	 */
	public static PagedResult<MediaItem> parseFeaturedContent(JSONObject json) throws JSONException {
		PagedResult<MediaItem> result = new PagedResult<MediaItem>();
		List<MediaItem> items = result.items;
        if (json.has("Categories")) {
            try {
                JSONArray contentArray = json.getJSONArray("Categories");
                if (contentArray.length() == 1) {
                    JSONObject category = contentArray.getJSONObject(0);
                    int genreId = category.getInt("ParentID");
                    result.hasMore = category.getInt("ShowTags") != 0;
                    JSONArray sectionArray = category.getJSONArray("RecTypes");

                    for (int i = 0; i < sectionArray.length(); i++) {
                        JSONObject section = sectionArray.getJSONObject(i);
                        JSONArray categoryArray = section.getJSONArray("records");
                        if (categoryArray.length() == 1) {
                            JSONObject category2 = categoryArray.getJSONObject(0);
                            int genreId2 = category2.getInt("GenreID");
                            String imageId = category2.getString("GenreName");
                            Object object = category2.get("subrecords");

                            if (object instanceof JSONArray) {
                                JSONArray contentArray2 = (JSONArray) object;

                                for (int j = 0; j < contentArray2.length(); j++) {
                                    JSONObject content = contentArray2.getJSONObject(j);
                                    // The category's ParentID becomes each item's sort index and
                                    // playback category, while the record's GenreID and GenreName
                                    // become sequence and cover.
                                    MediaItem item = parseContentItem(content, genreId2, imageId, genreId, null, null, null, null);
                                    items.add(item);
                                }
                            } else {
                                JSONObject content = (JSONObject) object;
                                MediaItem item = parseContentItem(content, genreId2, imageId, genreId, null, null, null, null);
                                items.add(item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		return result;
	}
	
	/**
	 * Builds one list item from a content record. Optional arguments set fields only when non-zero
	 * or non-null, so callers pass 0 or null to leave a field untouched. A given sortOrder wins
	 * over the record's own RecType, and with neither setSortOrder is not called. UGC_Content
	 * chooses the variant through MediaItemFactory.
	 */
	private static MediaItem parseContentItem(JSONObject json, int genreId, String imageName, int parentId, 
			String parentCat, SortOrder sortOrder, AdType adCode, String adSpot) throws JSONException{
		int contentId = json.getInt("PContentID");

		MediaItem item = MediaItemFactory.create(json.getInt("UGC_Content") != 0, null);
		if (parentId != 0) item.setSortIndex(parentId);
		if (genreId != 0) item.setSequence(genreId);
		if (imageName != null) item.setCover(imageName);
		if (parentCat != null) item.setToken(parentCat);
		if (adCode != null) item.bannerAd = adCode;
		if (adSpot != null) item.studio = adSpot;
		item.setFileId(contentId);
		item.setDescription(json.getString("PCTitle"));
		item.setShortDescription(json.getString("PCSubtitle"));
		item.setRating(json.getInt("PCRating"));

		if (sortOrder != null) {
			item.setSortOrder(sortOrder);
		} else if (json.has("RecType")) {
			item.setSortOrder(SortOrder.fromName(json.getString("RecType")));
		}
			
		item.setBanner(json.getString("PosterURL"));
		item.setSummary(json.getString("Image_Preview"));
		item.trailerUrl = json.getString("ContentImageTag");
		item.placeholder = json.getString("ContentImageTagName");
		
		if (json.has("IsSaranyu")) {
			item.episode = json.getInt("IsSaranyu");
		}
		
		item.likes = json.getInt("NoOfLikes");
		// NoOfComments is kept in ageRating; updateCommentCounts later writes that field back into
		// cached JSON under the same key.
		item.ageRating = json.getInt("NoOfComments");
		item.setCast(json.getString("PCSubtitle2"));
		item.exclusive = json.getInt("PlayDirect") != 0;
		item.genre = json.getString("DisplayID");
		item.setLabel(json.getString("PlayURL"));
		item.saves = json.getInt("NoOfSaves");
		
		if (json.has("PlayUrlOut")) {
			item.sponsored = json.getInt("PlayUrlOut") != 0;
		}
		
		if (json.has("INKA_CID")) {
			// INKA CID
			item.setStreamUrl(json.getString("INKA_CID"));
		}
		// playbackMode is derived from parentId through ContentCategory, not read from the record;
		// applyContentDetails later sets it from PlayType instead.
		ContentCategory category = ContentCategory.fromId(parentId);
		item.playbackMode = category.getPlaybackMode();
		
		// PackageName is trimmed of surrounding whitespace; when absent, sourceUrl is not touched.
		if (json.has("PackageName")) item.sourceUrl = json.getString("PackageName").trim();
		
		item.setReaction(Reaction.fromValue(json.getInt("ShowRatingsFlag")));
		
		if (json.has("Native_Instream_AdCd")) {
			item.adProvider = AdType.fromValue(json.getInt("Native_Instream_AdCd"));
		}
		
		if (json.has("Native_Instream_Ad_Spot")) {
			item.director = json.getString("Native_Instream_Ad_Spot");
		}
		return item;
	}

	/**
	 * Adds one category's group to categories, replacing any group already stored for the same
	 * ContentCategory. Each RecType becomes a SortOrder key whose value holds one inner list per
	 * record, in response order, and a repeated RecType replaces the earlier rows. The group is
	 * put in the map before it is filled, so if a later record throws, the partly filled group
	 * stays in the map parseCategories returns.
	 */
	private static void parseCategory(JSONObject jsonCategory,
			Map<ContentCategory, CategoryGroup> categories) throws JSONException {
		int categoryId = jsonCategory.getInt("ParentID");
		String imageName = jsonCategory.getString("ParentName");
		
		CategoryGroup category = new CategoryGroup();
		category.hasRecommendations = jsonCategory.getInt("ShowTags") != 0;
		categories.put(ContentCategory.fromId(categoryId), category);

		Map<SortOrder, List<List<MediaItem>>> sections = category.itemsByCategory;
		
		JSONArray sectionArray = jsonCategory.getJSONArray("RecTypes");
		for (int i = 0; i < sectionArray.length(); i++) {
			JSONObject jsonSection = sectionArray.getJSONObject(i);
			SortOrder sortOrder = SortOrder.fromName(jsonSection.getString("RecType"));
			List<List<MediaItem>> section = new ArrayList<List<MediaItem>>();
			sections.put(sortOrder, section);
			
			JSONArray categoryArray = jsonSection.getJSONArray("records");
			for (int j = 0; j < categoryArray.length(); j++) {
				JSONObject jsonCategory2 = categoryArray.getJSONObject(j);
				int categoryId2 = jsonCategory2.getInt("GenreID");
				String imageId = jsonCategory2.getString("GenreName");
				AdType adCode = AdType.fromValue(jsonCategory2.getInt("BannerAdFlag"));
				String adSpot = jsonCategory2.getString("Banner_Ad_Spot");
				
				List<MediaItem> category2 = new ArrayList<MediaItem>();

				// subrecords may be an array or a single object; both give one inner list for this
				// record.
				Object object = jsonCategory2.get("subrecords");
				if (object instanceof JSONArray) {
					JSONArray contentArray = (JSONArray) object;

					for (int k = 0; k < contentArray.length(); k++) {
						JSONObject content = contentArray.getJSONObject(k);
						// Every item carries the category id and name, the record's genre id and
						// name, the section's sortOrder and the record's banner ad code and spot.
						MediaItem item = parseContentItem(content, categoryId2, imageId, categoryId, imageName, sortOrder, adCode, adSpot);
						category2.add(item);
					}
				} else {
					JSONObject content = (JSONObject) object;
					MediaItem item = parseContentItem(content, categoryId2, imageId, categoryId, imageName, sortOrder, adCode, adSpot);
					category2.add(item);
				}
				// Add this category
				section.add(category2);
			}
		}
	}

	/**
	 * Fills an existing item from a content detail response and returns true only when every field
	 * was read. Fields are set in order, so on a JSONException or NumberFormatException the item
	 * keeps the values assigned before the failing key and false is returned.
	 */
	public static boolean applyContentDetails(JSONObject json,
			MediaItem item, ChillX app) {
		boolean success = false;
		
		try {
			item.getFileId();
			item.setSortIndex(json.getInt("ParentID"));
			item.setSequence(json.getInt("GenreID"));
			item.setCover(json.getString("GenreName"));

			item.setDescription(json.getString("PCTitle"));
			item.setShortDescription(json.getString("PCSubtitle1"));
			item.setCast(json.getString("PCSubtitle2"));
			item.setSubtitle(json.getString("PCDetails"));
			item.setSelected(json.getInt("BuyFlag") == 1);
			item.playbackMode = PlaybackMode.fromValue(json.getInt("PlayType"));
			item.setHidden(json.getInt("VideoADFlag") == 1);
			item.setSaved(json.getInt("StatialADFlag") == 1);
			
			// A VideoAdSpot of one character or less, or equal to the fixed string compared here,
			// leaves app.appId and the stored preference unchanged.
			String appId = json.getString("VideoAdSpot");
			if (appId.length() > 1 && !appId.equals("ca-app-pub-0000000000000000/0000000000")) {
				app.appId = appId;
				SharedPreferences.Editor e = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
				e.putString("videoAdUnitId", appId);
				e.commit();
			}
			
			// Same rule for StatialADSpot, which goes to app.userId and the statialAdUnitID
			// preference.
			String userId = json.getString("StatialADSpot");
			if (userId.length() > 1 && !userId.equals("ca-app-pub-0000000000000000/1111111111")) {
				app.userId = userId;
				SharedPreferences.Editor f = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).edit();
				f.putString("statialAdUnitID", userId);
				f.commit();
			}
			
			item.setAdType(AdType.fromValue(json.getInt("TPAFlag")));
			item.author = json.getString("TPA_AdSpot");
			item.setFavorite(json.getInt("Ad_StartFlag") == 1);
			item.setPremium(json.getInt("Subcriber") == 1);
			// Integer.parseInt and Float.parseFloat throw NumberFormatException, which this catch
			// also handles, so a non-numeric PCRating or APKSize gives false.
			item.setRating(Float.parseFloat(json.getString("PCRating")));
			item.trailerUrl = json.getString("ContentImageTag");
			item.placeholder = json.getString("ContentImageTagName");
			item.setPlayable(json.getInt("IsDownloadable") == 1);
			item.setNewRelease(json.getInt("ShowDetailsSection") == 1);
			item.setFeatured(json.getInt("ShowImagesSection") == 1);
			item.videoAd = AdType.fromValue(json.getInt("BannerAd_Flag"));
			item.posterUrl = json.getString("Banner_Ad_Spot");
			item.setImdbId(json.getString("PCPrice"));
			// Boolean.parseBoolean gives true only for the text true in any letter case; any other
			// text gives false.
			item.setVisible(Boolean.parseBoolean(json.getString("PCPurchased")));
			item.setThumbnail(json.getString("Poster_1URL"));
			item.setSummary(json.getString("Poster_3URL"));
			item.setLabel(json.getString("PlayURL"));
			item.sourceUrl = json.getString("PackageName").trim();
			
			// Images
			ArrayList<String> posters = new ArrayList<String>();
			posters.add(json.getString("PreImage1"));
			posters.add(json.getString("PreImage2"));
			posters.add(json.getString("PreImage3"));
			posters.add(json.getString("PreImage4"));
			posters.add(json.getString("PreImage5"));
			item.addTags(posters);
			
			// Subscription info
			item.online = json.getInt("ShowSubscription") == 1;
			item.version = json.getInt("SubScription_Cost");
			item.language = json.getString("SubScription_Heading");
			item.country = json.getString("SubScription_Text");
			
			// SD info
			ContentTag sdRate = new ContentTag(json.getInt("SDRate1"), json.getString("SDPeriod1"), json.getString("SDText1"));
			ContentTag sdRate2 = new ContentTag(json.getInt("SDRate2"), json.getString("SDPeriod2"), json.getString("SDText2"));

			// HD Info
			ContentTag hdRate = new ContentTag(json.getInt("HDRate1"), json.getString("HDPeriod1"), json.getString("HDText1"));
			ContentTag hdRate2 = new ContentTag(json.getInt("HDRate2"), json.getString("HDPeriod2"), json.getString("HDText2"));
			
			// The two SD price options go to the item's streams and the two HD options to its
			// downloads.
			item.addStream(sdRate);
			item.addStream(sdRate2);
			item.addDownload(hdRate);
			item.addDownload(hdRate2);
			
			item.alias = json.getString("PurchaseText");
			item.count = Integer.parseInt(json.getString("APKSize"));
			item.likes = json.getInt("NoOfLikes");
			item.setLabel(json.getString("PlayURL"));
			item.saves = json.getInt("NoOfSaves");
			item.episode = json.getInt("IsSaranyu");
			item.rank = json.getInt("Isfortumo");
			item.hd = json.getInt("IsHD") == 1;
			item.setReaction(Reaction.fromValue(json.getInt("ShowRatingsFlag")));
			
			if (json.has("INKA_CID")) {
				// INKA CID
				item.setStreamUrl(json.getString("INKA_CID"));
			}
				
			ArrayList<DownloadUrl> webLinks = new ArrayList<DownloadUrl>();
			// Download entry i takes label i, in order low, medium, high and TV HD, so the
			// response order of TouchfoneDownloadUrls decides each quality name.
			String[] labels = {app.getString(R.string.video_quality_low), app.getString(R.string.video_quality_medium), app.getString(R.string.video_quality_high), app.getString(R.string.video_quality_tv_hd)};
			
			JSONArray webLinkArray = json.getJSONArray("TouchfoneDownloadUrls");
			for (int i = 0; i < webLinkArray.length(); i++) {
				JSONObject jsonUrl = webLinkArray.getJSONObject(i);
				DownloadUrl d = new DownloadUrl(labels[i], jsonUrl.getString("Size"), jsonUrl.getString("URL"));
				webLinks.add(d);
			}
			
			item.qualities = webLinks;
			
			// Content tags
			ArrayList<Comment> comments = new ArrayList<Comment>();
			// ContentTags is optional; without it the item still gets a new empty comments list,
			// replacing any earlier one.
			if (json.has("ContentTags")) {
				JSONArray contentTags = json.getJSONArray("ContentTags");
				
				for (int i = 0; i < contentTags.length(); i++) {
					JSONObject jsonTag = contentTags.getJSONObject(i);
					Comment c = new Comment(jsonTag.getInt("GenreID"), jsonTag.getString("TagName"), jsonTag.getString("TagURL"));
					comments.add(c);
				}
			}
			
			item.comments = comments;
			success = true;
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Builds the related list for details from SimilarContent. details.related is replaced only
	 * when every entry parses and there is at least one, so an empty array or any JSON or number
	 * error returns false and keeps the old list.
	 */
	public static boolean parseSimilarContent(JSONObject json, MediaItem details) {
		boolean success = false;
		
		try {
			ArrayList<MediaItem> related = new ArrayList<MediaItem>();
			
			JSONArray array = json.getJSONArray("SimilarContent");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonItem = array.getJSONObject(i);
				MediaItem item = MediaItemFactory.create(jsonItem.getInt("UGC_Content") != 0, null);
				// Related items take the sort index of the item whose details are shown, not a
				// value from the record.
				item.setSortIndex(details.getSortIndex());
				// ContentID_S and Rating_S arrive as strings and are parsed, so non-numeric text
				// ends the whole parse through the NumberFormatException catch.
				item.setFileId(Integer.parseInt(jsonItem.getString("ContentID_S")));
				item.setDescription(jsonItem.getString("Title_S"));
				item.setShortDescription(jsonItem.getString("PCSubtitle"));
				item.setRating(Float.parseFloat(jsonItem.getString("Rating_S")));
				item.setReleaseDate(jsonItem.getString("PosterURL_S"));
				item.setReaction(Reaction.fromValue(jsonItem.getInt("ShowRatingsFlag")));
				
				item.genre = jsonItem.getString("DisplayID");
				item.interstitialAd = AdType.fromValue(jsonItem.getInt("Native_Instream_AdCd"));
				item.slug = jsonItem.getString("Native_Instream_Ad_Spot");

				if (jsonItem.has("PlayUrlOut")) {
					item.sponsored = jsonItem.getInt("PlayUrlOut") != 0;
				}
				
				if (jsonItem.has("INKA_CID")) {
					// INKA CID
					item.setStreamUrl(jsonItem.getString("INKA_CID"));
				}
				
				related.add(item);
			}

			if (related.size() > 0) {
				details.related = related;
				success = true;
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	

	/**
	 * Rewrites a cached Categories or home (Sections) response so NoOfComments matches
	 * item.ageRating for every record with the same content id. Returns null if raw is not valid JSON.
	 */
	public static String updateCommentCounts(String raw, MediaItem item) {
		String json = null;
		
		try {
			JSONObject obj = new JSONObject(raw);
			
			// Both Categories and Sections are checked, so a cached response of either shape is
			// handled. Errors inside a category are swallowed by applyCommentCountToRecords and
			// the rest still serialises, while a malformed Sections entry makes the method return
			// null.
			if (obj.has("Categories")) {
				Object object = obj.get("Categories");
				
				if (object instanceof JSONArray) {
					JSONArray categoryArray = (JSONArray) object;
					for (int i = 0; i < categoryArray.length(); i++) {
						HomeJsonParser.applyCommentCountToRecords(categoryArray.getJSONObject(i), item);
					}
				} else {
						HomeJsonParser.applyCommentCountToRecords((JSONObject) object, item);
				}
			}
			if (obj.has("Sections")) {
				JSONArray sectionArray = obj.getJSONArray("Sections");
				for (int i = 0; i < sectionArray.length(); i++) {
					JSONArray records = sectionArray.getJSONObject(i).getJSONArray("records");
					for (int j = 0; j < records.length(); j++) {
						// Every matching record is updated, so an item listed in several sections
						// gets the same count everywhere.
						if (records.getJSONObject(j).getInt("PContentID") == item.getFileId()) {
							records.getJSONObject(j).put("NoOfComments", item.ageRating);
						}
					}
				}
			}
			
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

	/**
	 * Walks one category the same way parseCategory does and writes item.ageRating as NoOfComments
	 * into each subrecord whose PContentID equals item.getFileId(). The first JSONException stops
	 * this category only, and records already changed keep the new count.
	 */
	private static void applyCommentCountToRecords(JSONObject jsonCategory, MediaItem item) {
		try {
			JSONArray sectionArray = jsonCategory.getJSONArray("RecTypes");
			for (int i = 0; i < sectionArray.length(); i++) {
				JSONObject jsonSection = sectionArray.getJSONObject(i);
				JSONArray categoryArray = jsonSection.getJSONArray("records");
				for (int j = 0; j < categoryArray.length(); j++) {
					JSONObject jsonCategory2 = categoryArray.getJSONObject(j);
					Object object = jsonCategory2.get("subrecords");
					
					if (object instanceof JSONArray) {
						JSONArray contentArray = (JSONArray) object;
	
						for (int k = 0; k < contentArray.length(); k++) {
							JSONObject content = contentArray.getJSONObject(k);
							
							if (content.getInt("PContentID") == item.getFileId()) {
								content.put("NoOfComments", item.ageRating);
							}
						}
					} else {
						JSONObject content = (JSONObject) object;
						
						if (content.getInt("PContentID") == item.getFileId()) {
							content.put("NoOfComments", item.ageRating);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
