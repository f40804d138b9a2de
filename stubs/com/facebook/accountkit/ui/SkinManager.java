package com.facebook.accountkit.ui;

/** Stand-in for the phone-number login kit's skin styling (not served). */
public class SkinManager extends ThemeUIManager {

    public SkinManager(int themeId) {
        super(themeId);
    }
}
