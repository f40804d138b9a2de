package com.facebook.accountkit.ui;

/** Stand-in for the phone-number login kit's screen styling (not served): a theme. */
public interface UIManager {
    /** Sets the theme. */
    void a(int themeId);
}
