/*
 * Builds the MRAID orientationProperties fragment from a given forced orientation, with
 * allowOrientationChange fixed at "true".
 */
package com.dorvero.android.ads.api;

final class OrientationProperty extends MraidProperty {
    private final String allowOrientationChange;
    private final String forceOrientation;

    OrientationProperty(String displayOrientation) {
        this.forceOrientation = displayOrientation;
        this.allowOrientationChange = "true";
    }
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public final String toMraidString() {
        // Both values go in unquoted, so a null orientation prints as null.
        return "orientationProperties: {allowOrientationChange: " + this.allowOrientationChange + ", forceOrientation: " + this.forceOrientation + " }";
    }
}
