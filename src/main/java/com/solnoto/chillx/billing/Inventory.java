/*
 * Only this package adds purchases; other code reads them by SKU and gets null for one that is not
 * owned.
 */
package com.solnoto.chillx.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by product id (SKU).
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        purchases.put(purchase.sku, purchase);
    }
}
