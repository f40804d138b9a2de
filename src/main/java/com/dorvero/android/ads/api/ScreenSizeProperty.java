/*
 * Renders the MRAID screenSize fragment from a width and height given in dp.
 */
package com.dorvero.android.ads.api;

final class ScreenSizeProperty extends MraidProperty {
    private final int height;
    private final int width;

    ScreenSizeProperty(float widthDp, float heightDp) {
        // The cast truncates toward zero, so 359.7 becomes 359.
        this.width = (int) widthDp;
        this.height = (int) heightDp;
    }
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public final String toMraidString() {
        return "screenSize: { width: " + this.width + ", height: " + this.height + " }";
    }
}
