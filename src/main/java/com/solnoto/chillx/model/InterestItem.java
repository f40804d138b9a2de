/*
 * Serializable value whose constructor leaves selected at false, so every choice starts unchosen
 * until other code sets it; selected is the only field the constructor does not set.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

/**
 * One choice on the interests and duration screens: its code, label, the icons for the normal
 * and the chosen state, and whether the user chose it.
 */
public class InterestItem implements Serializable {
    public int id;
    public String label;
    public int icon;
    public int selectedIcon;
    public boolean selected;

    public InterestItem(int id, String label, int icon, int selectedIcon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
    }
}
