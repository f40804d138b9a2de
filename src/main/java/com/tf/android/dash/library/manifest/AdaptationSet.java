/*
 * One DASH adaptation set: its id attribute and the representations the parser read inside it, in
 * document order.
 */
package com.tf.android.dash.library.manifest;

import java.util.List;

public final class AdaptationSet {
    public final String id;
    public final List<Representation> representations;

    public AdaptationSet(String id, List<Representation> representations) {
        this.id = id;
        this.representations = representations;
    }
}
