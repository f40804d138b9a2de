/*
 * Reads the store's purchase JSON into public fields; the signature argument is not stored.
 */
package com.solnoto.chillx.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it in its signed purchase data (JSON).
 */
public class Purchase {
    public String itemType;
    public String orderId;
    public String sku;
    public long purchaseTime;
    public String developerPayload;
    public String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // Only malformed JSON throws; missing keys give empty strings or 0 through the opt
        // getters.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        developerPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken". When both are missing the token is an
        // empty string, which consume rejects with -1007.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "): sku " + sku + ", order " + orderId;
    }
}
