/*
 * Spaces a two-column grid so that the outer edges and the gap between columns all get the same
 * spacing. Each item's column is its adapter position modulo two. Its left and right insets are
 * split so that neighbouring insets add up to the spacing.
 */
package com.solnoto.chillx.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridIncludeEdgeDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 2;

    private int spacing;

    private boolean includeEdge;

    public GridIncludeEdgeDecoration(final int spacing) {
        this.spacing = spacing;
        this.includeEdge = true;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view,
            final RecyclerView parent, final RecyclerView.State state) {

        final int position = parent.getChildAdapterPosition(view);
        final int column = position % spanCount;
        if (includeEdge) {
            // With spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and
            // right 10, so the outer edges and the middle gap each total 10.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top inset; later rows are spaced by the bottom inset of
            // the row above.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing + 3;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
