// Stand-in for the Google API client's string joiner (not served): joins parts with a separator.
package com.google.b.a.d.a.a.a.a;

import java.util.Iterator;

public final class c_2 {

    private final String separator;

    public c_2(String separator) {
        this.separator = separator;
    }

    /** Appends the parts to the builder, separated, and returns the builder. */
    public final StringBuilder a(StringBuilder builder, Iterator<?> parts) {
        if (parts.hasNext()) {
            builder.append(parts.next());
            while (parts.hasNext()) {
                builder.append(separator).append(parts.next());
            }
        }
        return builder;
    }
}
