/*
 * Renders the MRAID viewable fragment; the flag is final and true, so the output is always
 * viewable: true.
 */
package com.dorvero.android.ads.api;

final class ViewableProperty extends MraidProperty {
    private final boolean viewable = true;

    ViewableProperty() {
    }
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public final String toMraidString() {
        return "viewable: " + (this.viewable ? "true" : "false");
    }
}
