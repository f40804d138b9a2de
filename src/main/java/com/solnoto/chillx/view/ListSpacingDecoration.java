/*
 * Gives every list item the same insets, except that the first item takes firstTop as its top and
 * the last item takes lastBottom as its bottom. This lets the list have its own spacing at both
 * ends. The item's position comes from the adapter, and the last item is found from the item count
 * in the RecyclerView state.
 */
package com.solnoto.chillx.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private int left;

    private int top;

    private int right;

    private int bottom;

    private int firstTop;

    private int lastBottom;

    public ListSpacingDecoration(int left,
            int top, int right, int bottom, int firstTop, int lastBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstTop = firstTop;
        this.lastBottom = lastBottom;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view,
            final RecyclerView parent,
            RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildAdapterPosition(view);

        // A view being removed has NO_POSITION and keeps the rect that the super call left.
        if (position != RecyclerView.NO_POSITION) {
            int itemCount = state.getItemCount();
            // The first-item test runs first, so in a one-item list that item gets firstTop but
            // the normal bottom, never lastBottom.
            if (position == 0) {
                outRect.set(left, firstTop, right, bottom);
            } else if (itemCount > 0 && position == itemCount - 1) {
                outRect.set(left, top, right, lastBottom);
            } else {
                outRect.set(left, top, right, bottom);
            }
        }
    }
}
