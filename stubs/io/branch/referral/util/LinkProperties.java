package io.branch.referral.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the share-link SDK's link properties (not served): tags, feature, alias, stage,
 * match duration, control values and channel of a link.
 */
public class LinkProperties {
    public ArrayList<String> a;
    public String b;
    public String c;
    public String d;
    public int e;
    public final HashMap<String, String> f = new HashMap<>();
    public String g;
}
