/*
 * Holder of an id, label, value and selected flag whose natural order is ascending id.
 */
package com.solnoto.chillx.model;

public final class SortableEntry implements Comparable {

    public int id;
    public String label;
    public String value;
    public boolean selected;

    @Override
    public final int compareTo(Object arg0) {
        final SortableEntry key = (SortableEntry) arg0;
        // Explicit comparison avoids the overflow that id - key.id would hit, for example
        // MIN_VALUE minus 1.
        return id < key.id ? -1 : (id == key.id ? 0 : 1);
    }

    public SortableEntry(int id, String label, String value, boolean selected) {
        this.id = id;
        this.label = label;
        this.selected = selected;
        this.value = value;
    }
}
