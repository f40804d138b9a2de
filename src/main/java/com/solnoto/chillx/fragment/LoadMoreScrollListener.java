/*
 * Turns end-of-list scrolling on the home tab into page requests to the parent HomeFragment, and
 * records the first fully visible row as scrolling goes on.
 */
package com.solnoto.chillx.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.EndlessScrollListener;

final class LoadMoreScrollListener extends EndlessScrollListener {
    final HomeTabFragment fragment;

    LoadMoreScrollListener(HomeTabFragment fragment, RecyclerView.LayoutManager layoutManager, int visibleThreshold) {
        super(layoutManager, visibleThreshold, 1);
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore(int page) {
        // A page of -1 is ignored. Otherwise, when HomeActivity's showBanner is set, the adapter
        // is marked loading, which setSections clears. The current tab, the page and the current
        // section count are then sent to loadContent.
        if (page != -1) {
            this.fragment.visiblePosition = page;
            if (((HomeActivity) ActivityUtils.findActivity(this.fragment)).showBanner) {
                this.fragment.adapter.loading = true;
                ((HomeFragment) this.fragment.getParentFragment()).loadContent(((HomeActivity) ActivityUtils.findActivity(this.fragment)).tabPosition, this.fragment.visiblePosition, this.fragment.adapter.sections.size());
            }
        }
    }

    @Override
    public final void onPositionScrolled(int position) {
        if (position != -1) {
            // Position -1 is skipped; other values cause the layout manager to be queried for the
            // first fully visible row.
            this.fragment.firstVisiblePosition = ((LinearLayoutManager) this.fragment.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
    }
}
