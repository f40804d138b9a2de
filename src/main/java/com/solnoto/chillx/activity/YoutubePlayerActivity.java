/*
 * A pass-through screen. It reads the record from the intent, hands the record's label to whatever
 * app can view that address, and finishes at once.
 */
package com.solnoto.chillx.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solnoto.chillx.model.MediaItem;

/**
 * Plays a YouTube item (the intent's "record"): its address is handed to the device's YouTube
 * player, and this screen closes.
 */
public class YoutubePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaItem record = (MediaItem) getIntent().getSerializableExtra("record");
        if (record != null && record.getLabel() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(record.getLabel())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Finishing happens on every path, including when the record or its label is missing.
        finish();
    }
}
