/*
 * Switches the host toolbar between two looks as DetailsFragment's content scrolls. Past a
 * threshold it is solid black, shown and elevated. Above the threshold it is transparent, flat and
 * hidden, with no icons and an empty title.
 */
package com.solnoto.chillx.fragment;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.ViewTreeObserver;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

final class DetailsScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final DetailsFragment detailsFragment;

    /**
     * Pixels subtracted from the threshold, so a larger offset makes the solid toolbar appear
     * sooner.
     */
    final int offset;

    DetailsScrollListener(DetailsFragment detailsFragment, int offset) {
        this.detailsFragment = detailsFragment;
        this.offset = offset;
    }

    @Override
    public void onScrollChanged() {
        HostActivity hostActivity = ((HostActivity) ActivityUtils.findActivity(detailsFragment));
        // The threshold is the top image height minus the toolbar height minus offset. For
        // example, a 300px image, a 56px toolbar and an offset of 24 give 220, so scrollY 221
        // turns the toolbar solid.
        if (detailsFragment.contentScroll.getScrollY() > detailsFragment.resources.getDimensionPixelSize(R.dimen.rlTopImgContainer_height_game_details) - detailsFragment.resources.getDimensionPixelSize(R.dimen.tool_bar_height) - offset) {
            hostActivity.setToolbarColor(ContextCompat.getColor(ActivityUtils.findActivity(detailsFragment), R.color.black));
            hostActivity.showToolbar();
            hostActivity.setToolbarElevated(true);
        } else {
            hostActivity.setToolbarElevated(false);
            hostActivity.setToolbarColor(Color.TRANSPARENT);
            hostActivity.hideToolbar();
            hostActivity.hideToolbarIcons();
            hostActivity.setTitle("");
        }
    }

}
