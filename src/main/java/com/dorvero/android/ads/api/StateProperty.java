/*
 * Renders the MRAID state fragment for a VmaxAdView.MraidState, built only through the static
 * create factory.
 */
package com.dorvero.android.ads.api;

import java.util.Locale;

final class StateProperty extends MraidProperty {
    private final VmaxAdView.MraidState state;

    private StateProperty(VmaxAdView.MraidState state2) {
        this.state = state2;
    }
    public static StateProperty create(VmaxAdView.MraidState state2) {
        return new StateProperty(state2);
    }
    @Override
    @SuppressWarnings("SpellCheckingInspection")
    public final String toMraidString() {
        // The state name is lowercased with Locale.US and single-quoted; a null state throws.
        return "state: '" + this.state.toString().toLowerCase(Locale.US) + "'";
    }
}
