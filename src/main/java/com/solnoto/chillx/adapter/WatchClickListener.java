/*
 * Picks a player activity for a profile card's continue button by comparing the episode field of
 * the item's MediaItem form with two view-type constants. Whichever activity is chosen receives
 * that MediaItem under the "record" extra. The type-5 route depends on the stored geolocation
 * country; when it does not match, a short toast is shown and nothing is started.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

final class WatchClickListener implements View.OnClickListener
{
    final UserAction item;
    final ProfileItemsAdapter adapter;

    WatchClickListener(ProfileItemsAdapter paramProfileItemsAdapter,UserAction paramUserAction) {
        this.adapter = paramProfileItemsAdapter;
        this.item = paramUserAction;
    }

    public final void onClick(View paramView) {

        // View type 4 opens YoutubePlayerActivity, started through the host fragment.
        if ((this.item.toContentItem().episode == MediaItem.VIEW_TYPE_4)) {

            Bundle bundle = new Bundle();
            MediaItem    container = this.item.toContentItem();
            bundle.putSerializable("record", container);
            Intent localIntent = new Intent(this.adapter.app, YoutubePlayerActivity.class);
            localIntent.putExtras(bundle);
            this.adapter.host.startActivity(localIntent);

        }

        else if ((this.item.toContentItem().episode == MediaItem.VIEW_TYPE_5)) {

            // This content is only playable when the user's country is India
            if (UserPrefs.getInstance(this.adapter.app).getGeoLocation().country.equalsIgnoreCase("India")) {
                // The country comparison above ignores letter case, and this route starts the
                // activity from the fragment's activity rather than from the fragment.
                Bundle bundle = new Bundle();
                MediaItem    container = this.item.toContentItem();
                bundle.putSerializable("record", container);
                Intent localIntent = new Intent(ActivityUtils.findActivity(this.adapter.host), PlayerActivity.class);
                localIntent.putExtras(bundle);
                ActivityUtils.findActivity(this.adapter.host).startActivity(localIntent);
            } else {
                // For any other country the user only sees the location_error message.
                Toast.makeText(ActivityUtils.getApplication(this.adapter.host), ActivityUtils.findActivity(this.adapter.host).getResources().getString(R.string.location_error), Toast.LENGTH_SHORT).show();
            }

        }
        else{
            // Any view type other than 4 and 5 opens VideoPlayerActivity.
            Bundle bundle = new Bundle();
            MediaItem    container = this.item.toContentItem();
            bundle.putSerializable("record", container);
            Intent localIntent = new Intent(this.adapter.app, VideoPlayerActivity.class);
            localIntent.putExtras(bundle);
            this.adapter.host.startActivity(localIntent);
        }
    }
}
