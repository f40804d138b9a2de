package io.branch.indexing;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the share-link SDK's shared-content object (not served): the content's
 * identifier, URL, title, description, image, type, keywords, expiry and its own data values,
 * which the app copies into a link.
 */
public class BranchUniversalObject {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public final HashMap<String, String> f = new HashMap<>();
    public String g;
    public final ArrayList<String> h = new ArrayList<>();
    public long i;

    /** Adds a data value. */
    public BranchUniversalObject a(String key, String value) {
        f.put(key, value);
        return this;
    }
}
