/*
 * Builds a list of Offer objects from the Offers array. The ID and discount are converted from
 * strings, and the start and end dates go through CommonUtils.parseDate with a yyyy-MM-dd HH:mm:ss
 * pattern. A JSONException stops the loop and returns the offers completed so far, possibly none.
 * A non-numeric OfferID or Discount throws NumberFormatException, which is not caught here and
 * reaches the caller.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.Offer;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferParser {
    private final static String tag = OfferParser.class.getSimpleName();

    public static List<Offer> parseOffers(JSONObject jsonObject) {
        List<Offer> offers = new ArrayList<Offer>();

        try {
            JSONArray jsonOffers = jsonObject.getJSONArray("Offers");

            for (int i = 0; i < jsonOffers.length(); ++i) {
                JSONObject jsonOffer = jsonOffers.getJSONObject(i);
                JSONObject offerStart = jsonOffer.getJSONObject("OfferStart");
                // The end object is keyed OffersEnd, with an s, unlike OfferStart, and each holds
                // its timestamp under date.
                JSONObject offerEnd = jsonOffer.getJSONObject("OffersEnd");

                Offer offer = new Offer(
                        Integer.parseInt(jsonOffer.getString("OfferID")),
                        jsonOffer.getString("OfferLang"),
                        jsonOffer.getString("OfferName"),
                        jsonOffer.getString("OfferType"),
                        jsonOffer.getString("OfferDesc"),
                        Integer.parseInt(jsonOffer.getString("Discount")),
                        jsonOffer.getString("OfferImage"),
                        CommonUtils.parseDate(offerStart.getString("date"), "yyyy-MM-dd HH:mm:ss"),
                        CommonUtils.parseDate(offerEnd.getString("date"), "yyyy-MM-dd HH:mm:ss")
                );

                offers.add(offer);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return offers;
    }
}
