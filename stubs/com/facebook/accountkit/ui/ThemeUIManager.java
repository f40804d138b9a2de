package com.facebook.accountkit.ui;

/** Stand-in for the phone-number login kit's theme styling (not served). */
public class ThemeUIManager implements UIManager {

    private int themeId;

    public ThemeUIManager(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public void a(int themeId) {
        this.themeId = themeId;
    }
}
