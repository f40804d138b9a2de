/*
 * Builds an Item2 describing the user's subscription state and the packs on offer. Scalar fields
 * are read first, then the derived display fields, then each subscriptionItems entry. A
 * JSONException stops at that point and leaves later fields at their Item2 defaults. The packs
 * gathered before the error are still attached after the catch.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.Item2;
import com.solnoto.chillx.model.SubscriptionItem;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParser {
    private final static String tag = SubscriptionParser.class.getSimpleName();

    public static Item2 parseSubscription(JSONObject jsonObject) {
        Item2 subscription = new Item2();
        List<SubscriptionItem> subscriptionItems = new ArrayList<SubscriptionItem>();

        new StringBuilder("SubscriptionCall JSON Object in parseSubscriptionsResponse = ").append(jsonObject.toString());

        try {
            // UserID arrives as a string. A non-numeric value throws NumberFormatException, which
            // escapes the method because only JSONException is caught.
            subscription.userId = Long.parseLong(jsonObject.getString("UserID"));                            // UserID
            subscription.subscriber = jsonObject.getInt("IsSubscriber") == 1;                               // IsSubscriber
            // Start_Date is either an object holding "date" or a plain string
            JSONObject startDate = jsonObject.optJSONObject("Start_Date");

            // optJSONObject gives null when the value is not an object, which sends a plain string
            // to the else branch. A missing key then fails in getString there.
            if (startDate != null) {
                subscription.startDate = CommonUtils.parseDate(startDate.getString("date"), "yyyy-MM-dd HH:mm:ss");
            } else {
                subscription.startDate = CommonUtils.parseDate(jsonObject.getString("Start_Date"), "yyyy-MM-dd HH:mm:ss");
            }

            // Same object-or-string handling as Start_Date.
            JSONObject endDate = jsonObject.optJSONObject("End_Date");

            if (endDate != null) {
                subscription.endDate = CommonUtils.parseDate(endDate.getString("date"), "yyyy-MM-dd HH:mm:ss");
            } else {
                subscription.endDate = CommonUtils.parseDate(jsonObject.getString("End_Date"), "yyyy-MM-dd HH:mm:ss");
            }

            // Both day counts are required ints and are not derived from the parsed dates.
            subscription.noOfDaysSub = jsonObject.getInt("NoOfDays_Sub");                                   // NoOfDays_Sub
            subscription.orderId = jsonObject.getString("Order_Id");                                        // Order_Id
            subscription.prodId = jsonObject.getString("Prod_Id");                                          // Prod_Id
            subscription.noOfDaysLeft = jsonObject.getInt("NoOfDays_Left");                                 // NoOfDays_Left
            subscription.heading = jsonObject.getString("Heading");                                         // Heading
            subscription.subHeading = jsonObject.getString("SubHeading");                                   // SubHeading
            subscription.unsubscribeText = jsonObject.getString("Unsubscribe_Txt");                         // Unsubscribe_Txt
            // A subscriber is shown the unsubscribe row (its text and button) instead of the packs.
            subscription.messageOnly = subscription.subscriber;
            // message copies the unsubscribe text for subscribers and non-subscribers alike.
            subscription.message = subscription.unsubscribeText;
            JSONArray items = jsonObject.getJSONArray("subscriptionItems");

            for (int i = 0; i < items.length(); ++i) {
                JSONObject item = items.getJSONObject(i);

                // Show_New marks a pack as new only when it is exactly 1.
                SubscriptionItem subscriptionItem = new SubscriptionItem(
                        item.getInt("Subscription_Days"),           // Subscription_Days
                        item.getString("Text"),
                        item.getInt("Cost"),                        // Cost
                        item.getInt("Show_New") == 1,               // Show_New
                        item.getString("Image_URL"),
                        item.getString("Product_Id"),
                        item.getInt("Category_Id")                  // Category_Id
                );
                subscriptionItems.add(subscriptionItem);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        subscription.subscriptionItems = subscriptionItems;

        return subscription;
    }

}
