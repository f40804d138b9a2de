/*
 * Bundles billing details for either a media item or a subscription item: user id, pack id, a
 * position value, phone number, quality and billing type. The constructor fills these from the
 * item and UserPrefs, and the getters derive validity days, remaining amount and limit from them.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.io.Serializable;

public class SubscriptionInfo implements Serializable {

    public Object item;
    public String label;
    public String code;
    public int limit;
    public int position;
    public int packId;
    public long userId;
    public boolean hasLimit;
    public String phone;

    public boolean isHd;

    public boolean isTrial;

    private boolean isPpd;
    private int savedPosition;
    private static final String TAG = SubscriptionInfo.class.getSimpleName();

    public SubscriptionInfo(ChillX app, Object s, boolean ppd) {
        item = s;
        UserPrefs prefs = UserPrefs.getInstance(app);
        userId = prefs.getUserId();
        // A MediaItem needs at least one stream, since position comes from the first; any other
        // object type leaves packId and position at 0.
        if (s instanceof MediaItem) {
            packId = ((MediaItem) s).getFileId();
            position = ((MediaItem) s).getStreams().get(0).contentId;
        } else if (s instanceof SubscriptionItem) {
            packId = -1;
            position = ((SubscriptionItem) s).cost;
        }
        final LocationPrefs userInfo = prefs.getGeoLocation();
        final String country = userInfo.country;
        final String number = prefs.getMobileNumber();
        if (number != null) {
            // Indian 10-digit numbers get the country code prefix
            if (country.contains("India") && number.length() == 10) {
                phone = "91" + number;
            } else {
                phone = number;
            }
        }
        savedPosition = position;
        isPpd = ppd;
        isTrial = false;
        isHd = false;
    }

    public final String getValidityDays() {
        // Download-mode media get 10000 days and other media get 365 on trial or 7 otherwise;
        // anything else must be a SubscriptionItem, whose dayNumber is used.
        return item instanceof MediaItem
                ? ((MediaItem) item).playbackMode == MediaItem.PlaybackMode.Download
                ? "10000"
                : isTrial ? "365" : "7"
                : String.valueOf(((SubscriptionItem) item).dayNumber);
    }

    public final String getQuality() {
        return this.isHd ? "HD" : "SD";
    }

    public final String getBillingType() {
        return isPpd ? BillingType.PPD.name() : BillingType.Subscription.name();
    }

    public final void setPosition(int position) {
        this.position = position;
        savedPosition = position;
    }

    public final String getTitle() {
        return (item instanceof SubscriptionItem ? ((SubscriptionItem) item).text : this.label);
    }

    public final int getRemaining() {
        // With limit 50, position 80 gives 30 and position 30 gives 0; without a limit, the whole
        // position is returned.
        return hasLimit ? position >= limit ? position - limit : 0 : position;
    }

    public final int getLimit(boolean or75) {
        // With or75 true and a limit, this is the smaller of position and limit, for example 30
        // for position 30 and limit 50; with no limit it is 0, and with or75 false it is limit.
        return or75 ? (!hasLimit) ? 0 : (position >= limit)
                ? limit
                : position : limit;
    }

    public enum BillingType {
        PPD,
        Subscription
    }
}
