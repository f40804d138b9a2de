/*
 * Tells SubscriptionFragment's three-column grid how many columns each position spans. It gets the
 * adapter's view type for the position and maps it through SubscriptionAdapter.ViewType.
 * fragment.adapter is read on every call, so the lookup follows whichever adapter the fragment
 * currently holds.
 */
package com.solnoto.chillx.fragment;

import android.support.v7.widget.GridLayoutManager;

import com.solnoto.chillx.adapter.SubscriptionAdapter;

final class SubscriptionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final SubscriptionFragment fragment;

    SubscriptionSpanSizeLookup(SubscriptionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Pack items take one of the three columns, other rows span the full width
    @Override
    public int getSpanSize(int position) {
        int viewType = fragment.adapter.getItemViewType(position);
        int constsant = SubscriptionAdapter.ViewType.values()[viewType];
        switch (constsant) {
            case SubscriptionAdapter.ViewType.SUBSCRIPTION_ITEM:
                return 1;
            case SubscriptionAdapter.ViewType.UNSUBSCRIBED_ITEM:
                return 3;
            default:
                return -1;
        }
    }
}
