/*
 * Represents one user action on a content item, identified by content id plus action type, with a
 * date, an on/off flag, a like count and a sent-to-server mark. Instances live in the shared
 * ActionManager's sortedActions collection and actionsByType maps, which updateDate keeps in step
 * when the date changes. They are written to the UserActions table through saveToDatabase.
 * toContentItem rebuilds a MediaItem from the stored fields, using the content and source type
 * captured at construction.
 */
package com.solnoto.chillx.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.ProfileItemsFragment;

import java.io.Serializable;
import java.util.Date;

public class UserAction implements Serializable {
    private static final String TAG = UserAction.class.getSimpleName();
    /**
     * Set from contentType == 1, with source set from PackType.fromValue, in both constructors;
     * toContentItem passes both to MediaItemFactory.create.
     */
    private boolean isVideoContent;
    private MediaItem.PackType source;

    public String contentTitle;
    public String imageUrl;
    public String title;
    public ActionType actionType;
    public boolean action;
    public Date date;
    public MediaItem.ContentCategory contentType;
    public boolean sentToServer;
    public int contentId;
    public int overallCount;
    public float progress;

    public UserAction(int contentType, int sourceType){
        this.isVideoContent = contentType == 1;
        this.source= MediaItem.PackType.fromValue(sourceType);
    }

    /**
     * Copies id, title, category, image and like count from the item. The date is the current time
     * shifted by the app's time difference, and the manager's collections are not touched because
     * refreshData is false.
     */
    public UserAction(ChillX context, MediaItem item, ActionType actionType, boolean action, boolean sentToServer,
                      int contentType, int sourceType) {
        this.contentId = item.getFileId();
        this.contentTitle = item.getDescription();
        this.contentType = MediaItem.ContentCategory.fromId(item.getSortIndex());
        this.imageUrl = item.getSummary();
        this.actionType = actionType;
        this.action = action;
        updateDate(context, new Date(new Date().getTime()), true, false);
        this.overallCount = item.getLikesForUser(context);
        this.sentToServer = sentToServer;

        this.isVideoContent = contentType == 1;
        this.source= MediaItem.PackType.fromValue(sourceType);
    }

    /**
     * Order matters: the new flag and date are set first, then sentToServer is cleared so the
     * change counts as pending, and only then is the row written.
     */
    public final void saveAndPersist(ChillX context, boolean action, boolean refreshData) {
        this.action = action;
        updateDate(context, new Date(new Date().getTime()), true, refreshData);
        this.sentToServer = false;
        saveToDatabase(context);
    }

    /**
     * With refreshData, the action is removed from the manager's collections before its date
     * changes and re-added afterwards, then listeners are notified; SessionItem instances are kept
     * only in sortedActions. Example with shiftTimeZone: a time of 10:00:00 and a difference of
     * 3600000 ms stores 09:00:00.
     */
    public final void updateDate(ChillX context, Date date, boolean shiftTimeZone, boolean refreshData) {
        ActionManager userActions = null;
        if (refreshData) {
            userActions = UserPrefs.getInstance(context).getActionManager();
            // Removing from and re-adding to sortedActions both lock on that collection, so these
            // edits don't interleave with other blocks synchronized on it.
            synchronized (userActions.sortedActions) {
                userActions.sortedActions.remove(this);
            }
            if (!(this instanceof SessionItem)) {
                userActions.actionsByType.get(actionType).get(ProfileItemsFragment.ProfileCategory.all).remove(this);
                userActions.actionsByType.get(actionType).get(contentType.getAdCategory()).remove(this);
            }
        }

        if (shiftTimeZone && date != null) {
            this.date = new Date(date.getTime() - context.getTimeDifference());
        } else {
            this.date = date;
        }
        if (refreshData) {
            synchronized (userActions.sortedActions) {
                userActions.sortedActions.add(this);
            }
            if (!(this instanceof SessionItem)) {
                userActions.actionsByType.get(actionType).get(ProfileItemsFragment.ProfileCategory.all).add(this);
                userActions.actionsByType.get(actionType).get(contentType.getAdCategory()).add(this);
            }

            userActions.notifyListenersRefresh();
        }
    }

    public String getRemark() {
        return "";
    }

    /**
     * Unsent changes are reflected in the returned count. With overallCount 10, an unsent like
     * gives 11 and an unsent unlike gives 9. Once sentToServer is true, or when the argument is
     * false, 10 comes back unchanged.
     */
    public final int getCount(boolean includeCurrrentAction) {
        return (!includeCurrrentAction || sentToServer) ? overallCount : (action ? overallCount + 1 : overallCount - 1);
    }

    /**
     * Picks a write mode by action type. EInstalled rows are upserted by Remark matching the
     * InstalledAppItem's package name, so such an action must be that subclass. Home, Viewed,
     * SelectedHomeTab, AppInstalled and DataUsage always insert a new row. All other types are
     * upserted by content id and type name.
     */
    public final void saveToDatabase(ChillX context) {
        ChillXDatabase dbManager = ChillXDatabase.getInstance(context);
        dbManager.open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("ContentTypeId", contentType != null ? contentType.id : 0);
        contentValues.put("PContentID", contentId);
        contentValues.put("ContentTitle", contentTitle != null ? contentTitle : "");
        contentValues.put("ImgUrl", imageUrl != null ? imageUrl : "");
        contentValues.put("ActionType", actionType.name());
        contentValues.put("Action", action);
        contentValues.put("Datetime", date.getTime());
        // Stores the count without the pending change applied.
        contentValues.put("OverallCount", getCount(false));
        contentValues.put("SentToServer", sentToServer);
        contentValues.put("Remark", getRemark());

        if (actionType == ActionType.EInstalled) {
            String query = "Select * from UserActions where Remark = ?";
            Cursor cursor = dbManager.database.rawQuery(query, new String[]{((InstalledAppItem) this).packageName});
            if (cursor != null && cursor.moveToFirst()) {
                dbManager.database.update("UserActions", contentValues, "Remark = ?",
                        new String[]{((InstalledAppItem) this).packageName});
            } else {
                dbManager.database.insert("UserActions", null, contentValues);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (actionType == ActionType.Home || actionType == ActionType.Viewed ||
                actionType == ActionType.SelectedHomeTab || actionType == ActionType.AppInstalled ||
                actionType == ActionType.DataUsage) {
            dbManager.database.insert("UserActions", null, contentValues);
        } else {
            String query = "Select * from UserActions where PContentID = ? and ActionType = ?";
            // actionType + "" yields the enum name, matching the ActionType column written from
            // name().
            Cursor cursor = dbManager.database.rawQuery(query, new String[]{contentId + "", actionType + ""});

            if (cursor != null && cursor.moveToFirst()) {
                dbManager.database.update("UserActions", contentValues, "PContentID = ? and ActionType = ?",
                        new String[]{contentId + "", actionType + ""});
            } else {
                dbManager.database.insert("UserActions", null, contentValues);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public MediaItem toContentItem() {
        MediaItem contentItem = MediaItemFactory.create(isVideoContent,source);
        contentItem.setFileId(contentId);
        contentItem.setDescription(contentTitle);
        contentItem.setSortIndex(contentType.id);
        contentItem.setSummary(imageUrl);
        contentItem.likes = overallCount;
        contentItem.setShortDescription(title);
        contentItem.setRating(progress);

        contentItem.playbackMode = MediaItem.ContentCategory.fromId(contentType.id).getPlaybackMode();
        return contentItem;
    }

    public String getKey() {
        return contentId + "_" + actionType.name();
    }

    /**
     * Must build the same string as getKey so lookups by key match stored actions; example:
     * content 42 with Liked gives "42_Liked".
     */
    public static String keyOf(int contentId, ActionType actionType) {
        return contentId + "_" + actionType.name();
    }

    /**
     * Equality uses the key only; hashCode returns contentId, which equal keys always share
     * because the id is the part before the underscore.
     */
    @Override
    public boolean equals(Object obj) {
        return ((UserAction) obj).getKey().equals(this.getKey());
    }

    @Override
    public int hashCode() {
        return contentId;
    }

    public enum ActionType {
        Liked, Saved, Resume, Purchased, Invited, Watched, Viewed, Sharedon, Installed, Played, AppUsage, EInstalled, Home, SelectedHomeTab, AppInstalled, DataUsage, PlayNext, PlayDirect;

        /**
         * Returns null for unknown names; the match is case-sensitive.
         */
        public static ActionType fromName(String name) {
            for (ActionType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
