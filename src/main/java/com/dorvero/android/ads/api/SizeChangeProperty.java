/*
 * Renders the MRAID sizeChange fragment; instances come only from create, which passes width and
 * height to the private constructor.
 */
package com.dorvero.android.ads.api;

final class SizeChangeProperty extends MraidProperty {
    private final int height;
    private final int width;

    private SizeChangeProperty(float widthDp, float heightDp) {
        // The casts drop fractions, so create(320.9f, 50.5f) prints width: 320, height: 50.
        this.width = (int) widthDp;
        this.height = (int) heightDp;
    }
    public static SizeChangeProperty create(float width, float height) {
        return new SizeChangeProperty(width, height);
    }
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public final String toMraidString() {
        return "sizeChange: { width: " + this.width + ", height: " + this.height + " }";
    }
}
