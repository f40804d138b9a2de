package com.adcolony.sdk;

import org.json.JSONObject;

/**
 * Stand-in for AdColony's ad options (not served; obfuscated names kept): confirmation dialog (a),
 * results dialog (b), user metadata (c) and the options as JSON (d).
 */
public class AdColonyAdOptions {

    /** Texts of the dialogs shown before (a) and after (b) an ad. */
    public static class Popups {
        public String a;
        public String b;
    }

    public boolean a;
    public boolean b;
    public AdColonyUserMetadata c;
    public final JSONObject d = new JSONObject();
}
