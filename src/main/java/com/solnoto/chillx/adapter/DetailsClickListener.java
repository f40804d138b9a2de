/*
 * Opens the details screen for a tapped profile card: the UserAction is converted to a MediaItem
 * and passed under the "record" extra, and DetailsActivity is started from the host fragment's
 * activity with a slide animation.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.premium.R;

final class DetailsClickListener implements View.OnClickListener
{
    final UserAction item;
    final ProfileItemsAdapter adapter;

    DetailsClickListener(ProfileItemsAdapter paramProfileItemsAdapter,  UserAction paramUserAction) {
        this.adapter = paramProfileItemsAdapter;
        this.item = paramUserAction;
    }

    public final void onClick(View paramView) {

        Bundle bundle = new Bundle();
        MediaItem container = item.toContentItem();
        bundle.putSerializable("record", container);
        Intent localIntent = new Intent(adapter.app, DetailsActivity.class);
        localIntent.putExtras(bundle);

        ActivityUtils.findActivity( adapter.host).startActivity(localIntent);
        // Must follow startActivity directly, because overridePendingTransition only applies to
        // the transition that was just requested.
        ActivityUtils.findActivity( adapter.host).overridePendingTransition(R.anim.left_right_in,R.anim.right_left_in);




    }
}
