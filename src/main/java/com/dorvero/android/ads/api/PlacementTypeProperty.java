/*
 * Renders the MRAID placementType fragment from a VmaxAdView.PlacementType by lowercasing its
 * string form.
 */
package com.dorvero.android.ads.api;

import java.util.Locale;

final class PlacementTypeProperty extends MraidProperty {
    private final VmaxAdView.PlacementType placementType;

    PlacementTypeProperty(VmaxAdView.PlacementType placementType1) {
        this.placementType = placementType1;
    }
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public final String toMraidString() {
        // Locale.US keeps the lowercasing the same on every device locale; a null placement type
        // throws here.
        return "placementType: '" + this.placementType.toString().toLowerCase(Locale.US) + "'";
    }
}
