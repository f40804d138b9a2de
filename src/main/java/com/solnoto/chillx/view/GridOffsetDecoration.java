/*
 * Sets horizontal insets for a three-column grid by layout position. The first column gets
 * leftEdge and rightEdge, and the middle column gets middleOffset on both sides. The last column
 * gets the two edge values swapped, so the outer columns mirror each other. Views with the
 * llUnsubscribeLayout id keep whatever rect they were given.
 */
package com.solnoto.chillx.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnoto.chillx.premium.R;

public final class GridOffsetDecoration extends RecyclerView.ItemDecoration {

    private int leftEdge;

    private int rightEdge;

    private int middleOffset;

    private int columnCount;

    public GridOffsetDecoration(int leftEdge, int rightEdge, int middleOffset) {
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.middleOffset = middleOffset;

        // The last branch below follows this value, but the first two test the fixed remainders 0
        // and 1.
        columnCount = 3;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view,
            final RecyclerView parent,
            RecyclerView.State state) {

        // Only left and right are ever set; top and bottom stay as the caller passed them.
        if (view.getId() != R.id.llUnsubscribeLayout) {
            if (parent.getChildLayoutPosition(view) % columnCount == 0) {
                outRect.left = leftEdge;
                outRect.right = rightEdge;
            } else if (parent.getChildLayoutPosition(view) % columnCount == 1) {
                outRect.left = middleOffset;
                outRect.right = middleOffset;
            } else if (parent.getChildLayoutPosition(view) % columnCount == columnCount - 1) {
                outRect.left = rightEdge;
                outRect.right = leftEdge;
            }
        }
    }
}
