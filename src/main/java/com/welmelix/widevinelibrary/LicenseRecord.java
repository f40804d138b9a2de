package com.welmelix.widevinelibrary;

import android.util.Base64;

/**
 * Represents a record for license.
 */
class LicenseRecord {
    public int contentIndex = -1; ///< index of the contents
    public String keySetId = "";  ///< keySetId base64 encoded string
    public String cid = "";       ///< cid of the license
    public String registeredDate = ""; ///< registration date
    public String playbackDuration = "";   ///< duration of playing video
    public String licenseDuration = "";    ///< duration of license

    public void setKeySetId(byte[] data) {
        this.keySetId = Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] getKeySetId() {
        return Base64.decode(this.keySetId, Base64.NO_WRAP);
    }

    public String describe() {
        String ret = "";
        ret = "contentIndex : "+contentIndex+"\n"
                +"keySetId : "+keySetId+"\n"
                +"cid : "+cid+"\n"
                +"playbackDuration : "+playbackDuration+"\n"
                +"licenseDuration : "+licenseDuration+"\n"
                +"registeredDate : "+registeredDate+"\n\n";
        return ret;
    }
}
