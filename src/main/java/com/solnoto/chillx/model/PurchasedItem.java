/*
 * Represents a purchase action that carries its purchase date; the remark exposes that date as a
 * millisecond string, and isExpired compares it with the app-adjusted current time.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.app.ChillX;

import java.util.Date;

public final class PurchasedItem extends UserAction {
	
	public Date purchaseDate;
	
	public PurchasedItem(Date pDate, int ugcContent, int isPack)
	{
		super(ugcContent, isPack);
		purchaseDate = pDate;
		this.actionType = ActionType.Purchased;
	}
	
	public PurchasedItem(long timestamp, int ugcContent, int isPack)
	{
		super(ugcContent, isPack);
		purchaseDate = new Date(timestamp);
		this.actionType = ActionType.Purchased;
	}
	
	public PurchasedItem(ChillX app, MediaItem packItem, long timestamp, int ugcContent, int isPack){
		super(app, packItem, ActionType.Purchased, true, true, ugcContent, isPack);
		purchaseDate = new Date(timestamp);
		
	}
	
	@Override
	public final String getRemark(){
		return formatTimestamp(purchaseDate.getTime());
	}
	
	/**
	 * Returns true once the purchase date is earlier than now minus the app's time difference;
	 * e.g. now 5000 ms with difference 2000 gives 3000, so a purchase date of 1000 counts as
	 * expired.
	 */
	public final boolean isExpired(ChillX app){
		// Compare against the current time shifted by the app's time difference.
		Date currentServerTime = new Date(System.currentTimeMillis() - app.getTimeDifference());
		return purchaseDate.before(currentServerTime);
	}
	
	public static String formatTimestamp(long timestamp) {
		return String.valueOf(timestamp);
	}
}
