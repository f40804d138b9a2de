/*
 * Serializable holder with public fields and no methods. paymentMode starts at
 * PAYMENT_MODE_CARRIER, the only mode named here.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's subscription as the server reports it, with the packs on offer. paymentMode tells
 * how a pack is paid; messageOnly means there is no pack to show, only message.
 */
public class Item2 implements Serializable {
    public static final int PAYMENT_MODE_CARRIER = 0;

    public long userId;
    public boolean subscriber;
    public Date startDate;
    public Date endDate;
    public int noOfDaysSub;
    public String orderId;
    public String prodId;
    public int noOfDaysLeft;
    public String heading;
    public String subHeading;
    public String unsubscribeText;
    /**
     * Starts as an empty list rather than null, so callers can iterate it on a new instance
     * without a check.
     */
    public List<SubscriptionItem> subscriptionItems = new ArrayList<>();
    public int paymentMode = PAYMENT_MODE_CARRIER;
    public boolean messageOnly;
    public String message;
}
