package com.solnoto.chillx.parse;

import com.solnoto.chillx.model.Item;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopupParser {
    private final static String tag = BannerParser.class.getSimpleName();

    /**
     * Never returns null. After a missing or mistyped key, that field and all later ones keep
     * whatever Item.getInstance() set, and the partly filled popup is returned with no failure signal.
     */
    public static Item parsePopup(JSONObject jsonObject) {
        Item popup = Item.getInstance();

        try {
            popup.popupId = jsonObject.getInt("Popup_Id");                          // Popup_Id
            popup.popupType = jsonObject.getInt("Popup_Type");                      // Popup_Type
            popup.colorCode = jsonObject.getString("Color_Cd");                     // Color_Cd
            popup.imageLink = jsonObject.getString("Popup_ImgLnk");
            popup.title = jsonObject.getString("Title");
            popup.subTitle = jsonObject.getString("Sub_Title");
            // Only the value 1 counts as true. 0 and any other number read as false.
            popup.exitPopup = jsonObject.getInt("Exit_Popup") == 1;                 // Exit_Popup
            popup.ctaButton = jsonObject.getInt("CTA_Button") == 1;                 // CTA_Button
            popup.ctaCount = jsonObject.getInt("No_Of_CTA");                        // No_Of_CTA
            popup.cta1Text = jsonObject.getString("CTA_1_Text");
            popup.cta2Text = jsonObject.getString("CTA_2_Text");
            popup.cta1RedirectUrl = jsonObject.getString("CTA_1_RedirectURL");
            popup.cta2RedirectUrl = jsonObject.getString("CTA_2_RedirectURL");
            popup.cta1IsSaranayu = jsonObject.getInt("CTA_1_IsSaranayu");           // CTA_1_IsSaranayu
            popup.cta2IsSaranayu = jsonObject.getInt("CTA_2_IsSaranayu");           // CTA_2_IsSaranayu
            popup.cta1Remark = jsonObject.getString("CTA_1_Remark");
            popup.cta2Remark = jsonObject.getString("CTA_2_Remark");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return popup;
    }
}
