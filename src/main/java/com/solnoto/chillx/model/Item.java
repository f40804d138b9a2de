/*
 * Holds one popup description in a process-wide instance created on first use and shared by the
 * calls that fill it, plus a factory for blank popups. Only the creation is synchronised; the
 * public fields are read and written without locking.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * The popup the server asks the app to show: its id and type, colour, image, title and subtitle,
 * whether it closes the app, and up to two call-to-action buttons with their texts, links and
 * remarks. The home call sets the id on the shared instance; the popup call fills it in.
 */
public class Item implements Serializable {
    private static Item instance;

    public int popupId;
    public int popupType;
    public String colorCode;
    public String imageLink;
    public String title;
    public String subTitle;
    public boolean exitPopup;
    public boolean ctaButton;
    public int ctaCount;
    public String cta1Text;
    public String cta2Text;
    public String cta1RedirectUrl;
    public String cta2RedirectUrl;
    public int cta1IsSaranayu;
    public int cta2IsSaranayu;
    public String cta1Remark;
    public String cta2Remark;

    /** The shared popup, made on first use. */
    public static synchronized Item getInstance() {
        // Runs under the class lock, so two threads asking at once get the same instance.
        if (instance == null) {
            instance = new Item();
        }
        return instance;
    }

    /** A popup with nothing set, for when the popup call fails. */
    public static Item empty() {
        // Returns a fresh object, not the shared one, so a failed call leaves the shared popup as
        // it was.
        return new Item();
    }
}
