/*
 * Widens a profile card's close button hit area by installing a TouchDelegate on the button's
 * parent. It is posted from the adapter's onCreateViewHolder so that it runs after layout, when
 * getHitRect returns the button's real bounds instead of an empty rectangle.
 */
package com.solnoto.chillx.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.solnoto.chillx.util.CommonUtils;

// Enlarges the close button's touch area by 15dp on every side.
final class ExpandTouchAreaRunnable implements Runnable {
    final ProfileItemsAdapter adapter;
    final ProfileItemsAdapter.ProfileViewHolder holder;
    final View view;

    ExpandTouchAreaRunnable(ProfileItemsAdapter paramProfileItemsAdapter, ProfileItemsAdapter.ProfileViewHolder paramProfileViewHolder, View paramView) {
        this.adapter = paramProfileItemsAdapter;
        this.holder = paramProfileViewHolder;
        this.view = paramView;
    }

    public final void run() {
        Rect localRect = new Rect();
        // The hit rect is in the parent's coordinates, which is what a TouchDelegate installed on
        // that parent expects.
        this.holder.closeButton.getHitRect(localRect);
        Resources localResources = this.adapter.app.getResources();
        localRect.right = ( localRect.right + CommonUtils.dpToPx(localResources, 15.0F));
        localRect.bottom =( localRect.bottom + CommonUtils.dpToPx(localResources, 15.0F));
        localRect.left =( localRect.left - CommonUtils.dpToPx(localResources, 15.0F));
        localRect.top =( localRect.top - CommonUtils.dpToPx(localResources, 15.0F));
        // A view holds a single TouchDelegate, so this replaces any earlier one on the same
        // parent.
        this.view.setTouchDelegate(new TouchDelegate(localRect, this.holder.closeButton));
    }
}
