/*
 * Shows no UI of its own. It picks the details screen from the type of the pushed record, forwards
 * every extra unchanged and finishes at once.
 */
package com.solnoto.chillx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;

/**
 * Opened from a push notification with the pushed item under "record": hands the extras on to the
 * item's details screen (a pack opens the content pack screen) and finishes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        MediaItem record = (MediaItem) extras.getSerializable("record");
        Intent intent;
        // A ResultGroup record opens the pack screen. Any other record, or a null one, opens
        // DetailsActivity.
        if (record instanceof ResultGroup) {
            intent = new Intent(this, ContentPackDetailsActivity.class);
        } else {
            intent = new Intent(this, DetailsActivity.class);
        }
        intent.putExtras(extras);
        startActivity(intent);
        // Finishing right after startActivity keeps this activity out of the back stack.
        finish();
    }
}
