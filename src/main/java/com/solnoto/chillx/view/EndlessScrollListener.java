/*
 * Turns RecyclerView scroll events into paging requests for subclasses. Each scroll reads the item
 * count and the last visible position from the linear layout manager. It then clears the loading
 * flag once the count has grown past the last recorded total. When the last visible item comes
 * within the threshold of the end, it advances the page and calls onLoadMore. Call reset() after
 * the data shrinks, so that growth from zero can clear the flag again.
 */
package com.solnoto.chillx.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static final String TAG = EndlessScrollListener.class
            .getSimpleName();

    private int currentPage;

    private int previousTotal = 0;

    private int lastVisibleItem, itemCount;

    private int visibleThreshold = 5;

    private boolean loading = true;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager,
            int initialPage, int visibleThreshold) {
        this.currentPage = initialPage;
        // A GridLayoutManager passes this cast because it extends LinearLayoutManager; a null
        // manager leaves both counts at 0, so every scroll ends in onLoadMore(-1).
        this.layoutManager = (LinearLayoutManager) layoutManager;
        this.visibleThreshold = visibleThreshold;

    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (layoutManager != null) {
            itemCount = layoutManager.getItemCount();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        }

        // The flag clears only when the count grows, so one page is asked for per growth; e.g.
        // previousTotal 20 and itemCount 40 clears it and records 40.
        if (loading && (itemCount > previousTotal)) {
            loading = false;
            previousTotal = itemCount;
        }

        // No visible item or an empty list sends onLoadMore(-1) on every scroll, and leaves
        // currentPage and loading as they were.
        if (lastVisibleItem == -1 || itemCount == 0) {
            this.onLoadMore(-1);
        } else if (!loading
                && (lastVisibleItem >= itemCount - 1 - visibleThreshold)) {
            // End has been reached
            currentPage++;
            // This blocks further requests until the count grows. With 40 items and threshold 5,
            // the request fires once the last visible position reaches 34.
            loading = true;
            this.onLoadMore(currentPage);
        } else {
            this.onPositionScrolled(layoutManager
                    .findLastVisibleItemPosition());
        }
    }

    public final void reset() {
        this.previousTotal = 0;
        this.loading = true;
    }

    public abstract void onLoadMore(int page);

    public abstract void onPositionScrolled(int lastVisibleItem);

}
