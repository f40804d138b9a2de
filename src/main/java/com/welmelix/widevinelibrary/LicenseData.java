/*
 * Holds license details as annotated private fields: session id, duration, key set id, content id,
 * key ids, and persistent and renewable flags, all exposed only through getters. The session id,
 * the key set id and each key id are kept as strings and passed through
 * com.google.b.a.d.b.a.a.a.a.a_2.a to produce byte arrays; the other getters return their fields
 * unchanged.
 */
package com.welmelix.widevinelibrary;

public class LicenseData extends com.google.b.a.c.b.b_2.b_3 {
    @com.google.b.a.e.o
    private String sessionId;

    @com.google.b.a.e.o
    private long duration;

    @com.google.b.a.e.o
    private String keySetId;

    @com.google.b.a.e.o
    private String contentId;

    @com.google.b.a.e.o
    private String[] keyIds;

    @com.google.b.a.e.o
    private boolean persistent;

    @com.google.b.a.e.o
    private boolean renewable;

    public byte[] getSessionId() {
        return com.google.b.a.d.b.a.a.a.a.a_2.a(this.sessionId);
    }

    public long getDuration() {
        return this.duration;
    }

    public String getContentId() {
        return this.contentId;
    }

    public byte[] getKeySetId() {
        return com.google.b.a.d.b.a.a.a.a.a_2.a(this.keySetId);
    }

    public byte[][] getKeyIds() {
        // The result has one entry per stored key id, in the same order; keyIds must be set, since
        // a null array throws NullPointerException.
        byte[][] bKeyIds = new byte[keyIds.length][];
        for (int i=0; i<keyIds.length; i++) {
            bKeyIds[i] = com.google.b.a.d.b.a.a.a.a.a_2.a(keyIds[i]);
        }
        return bKeyIds;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public boolean isRenewable() {
        return this.renewable;
    }
}
