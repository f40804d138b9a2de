/*
 * Serializable value set in full by its constructor. cost and dayNumber are ints with no unit or
 * range checks, and productId is kept exactly as given.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * One subscription pack on offer: its length in days, text, cost, whether it is new, its icon,
 * its store product id and its category.
 */
public class SubscriptionItem implements Serializable {
    public int dayNumber;
    public String text;
    public int cost;
    public boolean isNew;
    public String iconUrl;
    public String productId;
    public int categoryId;

    public SubscriptionItem(int dayNumber, String text, int cost, boolean isNew, String iconUrl, String productId,
                            int categoryId) {
        this.dayNumber = dayNumber;
        this.text = text;
        this.cost = cost;
        this.isNew = isNew;
        this.iconUrl = iconUrl;
        this.productId = productId;
        this.categoryId = categoryId;
    }
}
