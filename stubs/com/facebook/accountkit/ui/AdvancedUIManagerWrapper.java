package com.facebook.accountkit.ui;

/** Stand-in for the phone-number login kit's wrapper of app-made screen parts with a theme (not served). */
public class AdvancedUIManagerWrapper extends ThemeUIManager {

    public final AdvancedUIManager advancedUIManager;

    public AdvancedUIManagerWrapper(AdvancedUIManager advancedUIManager, int themeId) {
        super(themeId);
        this.advancedUIManager = advancedUIManager;
    }
}
