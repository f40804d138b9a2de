/*
 * Wraps a database helper for two tables: licence rows keyed by content id, and one clock row per
 * owner. Each method opens the database through the helper, does its work, and closes the helper
 * in a finally block, so no connection is held between calls and every call opens the database
 * again. Content rows are only inserted and deleted, never updated, so several rows may share a
 * cid and a lookup takes the one with the highest index.
 */
package com.welmelix.widevinelibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The library's database: offline licence records by content id (table Content) and the last
 * device time seen by each owner (table Time).
 */
class ContentStore {

    private static final int DATABASE_VERSION = 1;

    private final DatabaseHelper helper;

    ContentStore(Context context) {
        helper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** The record stored for a content id, or null. */
    LicenseRecord findLicenseRecord(String cid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The row with the highest contentIndex wins when a cid has several. The order of the
        // selected columns matches the cursor indexes read below.
        Cursor cursor = db.rawQuery("SELECT contentIndex, keySetId, cid, playbackDuration, licenseDuration, registeredDate "
                + "FROM Content WHERE cid = ? ORDER BY contentIndex DESC LIMIT 1", new String[] {cid});
        try {
            // With no row for the cid the result is null, and the finally block still closes the
            // cursor and the helper.
            if (!cursor.moveToFirst()) {
                return null;
            }
            LicenseRecord record = new LicenseRecord();
            record.contentIndex = cursor.getInt(0);
            record.keySetId = cursor.getString(1);
            record.cid = cursor.getString(2);
            record.playbackDuration = cursor.getString(3);
            record.licenseDuration = cursor.getString(4);
            record.registeredDate = cursor.getString(5);
            return record;
        } finally {
            cursor.close();
            helper.close();
        }
    }

    void insertLicenseRecord(LicenseRecord record) {
        ContentValues values = new ContentValues();
        values.put("keySetId", record.keySetId);
        values.put("cid", record.cid);
        values.put("playbackDuration", record.playbackDuration);
        values.put("licenseDuration", record.licenseDuration);
        values.put("registeredDate", record.registeredDate);
        try {
            // insertOrThrow raises SQLException when the insert fails; the finally block still
            // closes the helper, and the exception reaches the caller.
            helper.getWritableDatabase().insertOrThrow("Content", null, values);
        } finally {
            helper.close();
        }
    }

    void deleteLicenseRecord(String cid) {
        try {
            // Removes every row with this cid, not only the newest one.
            helper.getWritableDatabase().delete("Content", "cid = ?", new String[] {cid});
        } finally {
            helper.close();
        }
    }

    /**
     * Records the device time for an owner. Returns false, keeping the stored time, when the
     * given time lies before the last one recorded (the device clock was set back).
     */
    boolean recordTick(String owner, long time) {
        // The time is stored as text and parsed back to long. The first tick for an owner inserts
        // a row with count 1.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT tickTime, tickCount FROM Time WHERE owner = ?", new String[] {owner});
        try {
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("tickTime", String.valueOf(time));
            if (!cursor.moveToFirst()) {
                values.put("tickCount", 1);
                db.insertOrThrow("Time", null, values);
                return true;
            }
            // An equal time passes; only a strictly earlier one fails. With 1000 stored, 900
            // returns false and leaves the row unchanged, while 1000 is stored and raises the
            // count.
            if (Long.parseLong(cursor.getString(0)) > time) {
                return false;
            }
            // The update writes owner, time and count together, replacing the stored time with the
            // new one.
            values.put("tickCount", cursor.getInt(1) + 1);
            db.update("Time", values, "owner = ?", new String[] {owner});
            return true;
        } finally {
            cursor.close();
            helper.close();
        }
    }
}
