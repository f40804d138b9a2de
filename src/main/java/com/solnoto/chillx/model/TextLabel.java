/*
 * Serializable pair of label and value strings; the constructor sets only value, leaving label
 * null.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

public final class TextLabel implements Serializable {
    public String label;
    public String value;

    public TextLabel(final String value) {
        super();
        this.value = value;
    }
}
