package com.facebook.accountkit.ui;

/** Stand-in for the phone-number login kit's app-made screen parts (not served). */
public interface AdvancedUIManager {
}
