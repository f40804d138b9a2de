package com.facebook.accountkit.ui;

/** Stand-in for the phone-number login kit's login types (not served). */
public enum s {
    PHONE, EMAIL
}
