/*
 * Turns a rewards response into an Info holding the user's point totals, the conversion rate and
 * one HistoryRecord per element of Rewards. Everything is read inside one try, and the Info is
 * built only after the loop completes. Any JSONException therefore makes parseRewards return null
 * instead of a partial result, and callers must check for null.
 */
package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.HistoryRecord;
import com.solnoto.chillx.model.Info;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardParser {
    private final static String tag = RewardParser.class.getSimpleName();

    public static Info parseRewards(JSONObject jsonObject) {
        Info rhInfo = null;

        try {
            int userRewardPoints = jsonObject.getInt("UserRewardPoints");
            double rewardConvPts = jsonObject.getDouble("RewardConvPts");
            int redeemedPoints = jsonObject.getInt("RedeemedPoints");
            List<HistoryRecord> rhItems = new ArrayList<HistoryRecord>();
            // Rewards may be a real array or a string holding array text. Converting the value to
            // text and parsing it again accepts both.
            JSONArray rewards = new JSONArray(jsonObject.get("Rewards").toString());

            for (int i = 0; i < rewards.length(); ++i) {
                JSONObject reward = rewards.getJSONObject(i);
                JSONObject rewardStart = reward.getJSONObject("RewardStart");
                JSONObject rewardEnds = reward.getJSONObject("RewardEnds");

                // A non-numeric RewardsID throws NumberFormatException, which is not caught and
                // leaves the method. RewardsPoints is kept as a string.
                HistoryRecord historyItem = new HistoryRecord(
                        Integer.parseInt(reward.getString("RewardsID")),
                        reward.getString("RewardsPoints"),
                        reward.getString("RewardsLang"),
                        reward.getString("RewardsTitle"),
                        reward.getString("RewardsSubTitle"),
                        reward.getString("RewardsImageUrl"),
                        CommonUtils.parseDate(rewardStart.getString("date"), "yyyy-MM-dd HH:mm:ss"),
                        CommonUtils.parseDate(rewardEnds.getString("date"), "yyyy-MM-dd HH:mm:ss"),
                        reward.getString("Lastupdated"),
                        reward.getInt("CountAction")
                );

                rhItems.add(historyItem);
            }

            rhInfo = new Info(userRewardPoints, rewardConvPts, redeemedPoints, rhItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rhInfo;
    }

}
