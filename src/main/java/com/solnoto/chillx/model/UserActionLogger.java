/*
 * Records user actions on content into the shared ActionManager taken from UserPrefs, and updates
 * like buttons to match. Most record methods follow one pattern: if the manager already holds an
 * action for the item's file id and type, updateAction is called with that type's encoded value;
 * otherwise a new action object of the matching subclass is built and passed to refreshAction.
 * Every new action built from a MediaItem gets the item's chapter count and pack type value as its
 * content and source type. Several methods also build an event object and hand it to com.c.a.a.a_2
 * before recording.
 */
package com.solnoto.chillx.model;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserAction.ActionType;
import com.solnoto.chillx.premium.R;

public class UserActionLogger {
    private static final String TAG = UserActionLogger.class.getSimpleName();
    /**
     * Fetched once in the constructor, so this logger keeps using the manager that UserPrefs
     * returned at that time.
     */
    private ActionManager userActions;
    private ChillX context;

    public UserActionLogger(ChillX context) {
        this.context = context;
        userActions = UserPrefs.getInstance(context).getActionManager();
    }

    /**
     * isLiked starts true for the first-like case, where a new Liked action with action true is
     * added; for an existing like it takes the flipped state returned by toggleAction. Only a
     * resulting like triggers the "Content Liked" event.
     */
    public final void toggleLike(MediaItem mediaItem, View button, int likedCmdIconResId, int unlikedCmdIconResId,
                              TextView likedText) {
        boolean isLiked = true;
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.Liked)) {
            isLiked = userActions.toggleAction(context, mediaItem.getFileId(), ActionType.Liked);
        } else {
            UserAction userAction = new UserAction(context, mediaItem, ActionType.Liked, true, false,
                    mediaItem.getChapterCount(), mediaItem.getPackType().value);
            userActions.refreshAction(context, userAction);
        }

        if (isLiked) {
            com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Liked"));
        }

        // button may be null here. Otherwise an ImageView gets its image replaced, and any other
        // view is cast to TextView and gets the icon as its left compound drawable, so it must be
        // one of those two types.
        if (button != null) {
            if (isLiked) {
                if (button instanceof ImageView) {
                    ((ImageView) button).setImageResource(likedCmdIconResId);
                } else {
                    ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(likedCmdIconResId, 0, 0, 0);
                }

                // likedText is tinted with the theme blue when liked and with gray_727272 when
                // not.
                if (likedText != null) {
                    likedText.setTextColor(ContextCompat.getColor(context, R.color.blue_theme_color));
                }
            } else {
                if (button instanceof ImageView) {
                    ((ImageView) button).setImageResource(unlikedCmdIconResId);
                } else {
                    ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(unlikedCmdIconResId, 0, 0, 0);
                }

                if (likedText != null) {
                    likedText.setTextColor(ContextCompat.getColor(context, R.color.gray_727272));
                }
            }
        }
    }

    /**
     * Only reads state: returns the stored flag of an existing Liked action, or false when there
     * is none, and shows the matching icon; button must be a non-null ImageView or TextView.
     */
    public final boolean setLikedIcon(int contentId, View button, int likedCmdIconResId, int unlikedCmdIconResId) {
        boolean isLiked = false;
        if (userActions.hasAction(contentId, ActionType.Liked)) {
            // hasAction was checked first, so the lookup by keyOf is expected to find the action.
            isLiked = userActions.actionsByKey.get(UserAction.keyOf(contentId, ActionType.Liked)).action;
            if (isLiked) {
                if (button instanceof ImageView) {
                    ((ImageView) button).setImageResource(likedCmdIconResId);
                } else {
                    ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(likedCmdIconResId, 0, 0, 0);
                }
            } else {
                if (button instanceof ImageView) {
                    ((ImageView) button).setImageResource(unlikedCmdIconResId);
                } else {
                    ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(unlikedCmdIconResId, 0, 0, 0);
                }
            }
        } else {
            if (button instanceof ImageView) {
                ((ImageView) button).setImageResource(unlikedCmdIconResId);
            } else {
                ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(unlikedCmdIconResId, 0, 0, 0);
            }
        }
        return isLiked;
    }

    /**
     * Played, PlayNext and PlayDirect are separate action types, so the same item can hold one of
     * each; an existing action is updated with a null value rather than replaced by a new object.
     */
    public final void recordPlay(MediaItem mediaItem) {
        com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Played"));
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.Played)) {
            userActions.updateAction(context, mediaItem.getFileId(), ActionType.Played, null);
        } else {
            PlayedItem playedItem = new PlayedItem(context, mediaItem, mediaItem.getChapterCount(),
                    mediaItem.getPackType().value);
            userActions.refreshAction(context, playedItem);
        }
    }

    public final void recordPlayNext(MediaItem mediaItem) {
        com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Played"));
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.PlayNext)) {
            userActions.updateAction(context, mediaItem.getFileId(), ActionType.PlayNext, null);
        } else {
            PlayNextItem playedItem = new PlayNextItem(context, mediaItem, mediaItem.getChapterCount(),
                    mediaItem.getPackType().value);
            userActions.refreshAction(context, playedItem);
        }
    }

    public final void recordPlayDirect(MediaItem mediaItem) {
        com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Played"));
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.PlayDirect)) {
            userActions.updateAction(context, mediaItem.getFileId(), ActionType.PlayDirect, null);
        } else {
            DirectPlayItem playedItem = new DirectPlayItem(context, mediaItem, mediaItem.getChapterCount(),
                    mediaItem.getPackType().value);
            userActions.refreshAction(context, playedItem);
        }
    }

    /**
     * The playback position goes through ProgressAction.formatId when an existing action is
     * updated, and is passed raw to the ProgressAction constructor for a new one.
     */
    public final void recordWatch(MediaItem mediaItem, long position) {
        com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Watched"));
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.Watched)) {
            userActions.updateAction(context, mediaItem.getFileId(), ActionType.Watched,
                    ProgressAction.formatId(position));
        } else {
            ProgressAction progressAction = new ProgressAction(context, mediaItem, position,
                    mediaItem.getChapterCount(), mediaItem.getPackType().value);
            userActions.refreshAction(context, progressAction);
        }
    }

    /**
     * This method, like recordHome, recordViewed, recordSelectedTab and recordDataUsage, skips the
     * hasAction check and passes a fresh object to refreshAction on each call.
     */
    public final void recordShare(String appId, String appName, String contentType) {
        HomeItem homeItem = new HomeItem(context, appId, appName, contentType, true);
        userActions.refreshAction(context, homeItem);
    }

    public final void recordDownload(MediaItem mediaItem, String fileLabel) {
        DownloadAction downloadAction = new DownloadAction(context, mediaItem, fileLabel,
                mediaItem.getChapterCount(), mediaItem.getPackType().value);
        userActions.refreshAction(context, downloadAction);
    }

    /**
     * The event object is handed over only when analytics.a is non-null; for an update, the amount
     * is encoded with PurchasedItem.formatTimestamp.
     */
    public final void recordPurchase(MediaItem mediaItem, long purchaseAmount) {
        com.c.a.a.a_2 analytics = com.c.a.a.a_2.c();
        com.c.a.a.s purchaseEvent = new com.c.a.a.s();
        if (analytics.a != null) {
            analytics.a.a(purchaseEvent);
        }
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.Purchased)) {
            userActions.updateAction(context, mediaItem.getFileId(), ActionType.Purchased,
                    PurchasedItem.formatTimestamp(purchaseAmount));
        } else {
            PurchasedItem purchasedItem = new PurchasedItem(context, mediaItem, purchaseAmount,
                    mediaItem.getChapterCount(), mediaItem.getPackType().value);
            userActions.refreshAction(context, purchasedItem);
        }
    }

    /**
     * queued is true when the item's label starts with "http". An update re-encodes all fields
     * with toCsv, passing false in the downloaded slot that updateSaved fills, and casts the
     * returned action to SavedItem; a new save builds a SavedItem instead. Either way that
     * SavedItem is returned to the caller.
     */
    public final SavedItem recordSave(MediaItem mediaItem, long timestamp, String title, String path, String quality, boolean hd) {
        boolean queued = mediaItem.getLabel().startsWith("http");
        SavedItem savedItem = null;

        if (userActions.hasAction(mediaItem.getFileId(), ActionType.Saved)) {
            savedItem = (SavedItem) userActions.updateAction(context, mediaItem.getFileId(), ActionType.Saved,
                    SavedItem.toCsv(queued, timestamp, false, title, path, quality, mediaItem.sourceUrl, hd));
        } else {
            savedItem = new SavedItem(context, mediaItem, queued, timestamp, title, path, quality,
                    mediaItem.sourceUrl, hd, mediaItem.getChapterCount(), mediaItem.getPackType().value);
            userActions.refreshAction(context, savedItem);
        }
        return savedItem;
    }

    /**
     * Looks the save up with findAction, and updates nothing when none is found. Otherwise the CSV
     * is rebuilt with queued false and the given downloaded flag, reusing the stored fields. The
     * "Content Saved" event goes out whenever downloaded is true, even if no save was found.
     */
    public final void updateSaved(Object resumeItem, boolean downloaded) {
        SavedItem savedItem = (SavedItem) userActions.findAction(resumeItem);
        if (savedItem != null) {
            userActions.updateAction(context, savedItem.contentId, ActionType.Saved,
                    SavedItem.toCsv(false, savedItem.timestamp, downloaded, savedItem.title, savedItem.path,
                            savedItem.quality, savedItem.thumbnail, savedItem.hd));
        }

        if (downloaded) {
            com.c.a.a.a_2.c().a(new com.c.a.a.l("Content Saved"));
        }
    }

    /**
     * The position is written onto mediaItem before recording, so the item itself also carries it.
     */
    public final void recordResume(MediaItem mediaItem, int position) {
        mediaItem.position = position;
        if (userActions.hasAction(mediaItem.getFileId(), ActionType.Resume)) {
            userActions.updateAction(context, mediaItem.getFileId(), ActionType.Resume, ResumeItem.toStringValue(position));
        } else {
            ResumeItem resumeItem = new ResumeItem(context, mediaItem, position, mediaItem.getLabel(),
                    mediaItem.episode, mediaItem.getChapterCount(), mediaItem.getPackType().value,
                    mediaItem.getStreamUrl());
            userActions.refreshAction(context, resumeItem);
        }
    }

    public final void recordHome(String tab) {
        HomeTabItem homeTab = new HomeTabItem(context, tab, true);
        userActions.refreshAction(context, homeTab);
    }

    public final void recordViewed(String tab) {
        InstalledAppEntry appEntry = new InstalledAppEntry(context, tab, true);
        userActions.refreshAction(context, appEntry);
    }

    public final void recordSelectedTab(String packageName, String time) {
        DataUsageItem dataUsageItem = new DataUsageItem(context, packageName, time, true);
        userActions.refreshAction(context, dataUsageItem);
    }

    public final void recordDataUsage(String usage) {
        com.c.a.a.a_2 analytics = com.c.a.a.a_2.c();
        com.c.a.a.p inviteEvent = new com.c.a.a.p();
        if (analytics.a != null) {
            analytics.a.a(inviteEvent);
        }
        InvitedItem dataUsageItem = new InvitedItem(context, usage, true);
        userActions.refreshAction(context, dataUsageItem);
    }

    /**
     * App usage is not tied to content, so content id 0 serves as the fixed key, and the single
     * record is updated with the new time as a decimal string.
     */
    public final void recordAppUsage(long time) {
        if (userActions.hasAction(0, ActionType.AppUsage)) {
            userActions.updateAction(context, 0, ActionType.AppUsage, String.valueOf(time));
        } else {
            AppUsageAction appUsageAction = new AppUsageAction(context, time, true);
            userActions.refreshAction(context, appUsageAction);
        }
    }

    /**
     * Liked actions are flipped through toggleAction; any other type is removed from the manager,
     * and then scheduleJob is called.
     */
    public final void recordAction(UserAction userAction) {
        if (userAction.actionType == UserAction.ActionType.Liked) {
            userActions.toggleAction(context, userAction.contentId, UserAction.ActionType.Liked);
        } else {
            userActions.removeAction(userAction, context);
            userActions.scheduleJob(context);
        }
    }
}
