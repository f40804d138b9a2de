/*
 * Reloads everything on the home tab when the user swipes down, restarting the banner fetch and
 * the parent's section, trending and tag loads.
 */
package com.solnoto.chillx.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import com.solnoto.chillx.activity.BaseNavigationActivity;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final HomeTabFragment fragment;

    RefreshListener(HomeTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Stops the swipe spinner at once. The activity's progress indicator takes its place, and
        // setSections hides it when sections arrive.
        this.fragment.swipeRefresh.setEnabled(true);
        this.fragment.swipeRefresh.setRefreshing(false);
        this.fragment.showContent();

        ((BaseNavigationActivity) ActivityUtils.findActivity(this.fragment)).showProgress();
        this.fragment.recyclerView.setBackgroundResource(R.color.new_background_color_black);
        // Makes the adapter show its loading placeholder until onTaskResult turns it off.
        this.fragment.adapter.showEmptyProgress = true;
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.loadChannels();
        ((HomeFragment) this.fragment.getParentFragment()).loadContent(0, 1, 0);
        ((HomeFragment) this.fragment.getParentFragment()).loadTrending();
        ((HomeFragment) this.fragment.getParentFragment()).loadTags();
    }
}
