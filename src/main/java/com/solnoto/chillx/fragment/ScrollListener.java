/*
 * Hides the search fragment's scroll-up button while the first result is fully visible and shows
 * it otherwise, checking again on every scroll event.
 */
package com.solnoto.chillx.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ScrollListener extends RecyclerView.OnScrollListener
{
	final SearchFragment2 fragment;

	ScrollListener (SearchFragment2 fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onScrolled (RecyclerView recyclerView, int dx, int dy)
	{
		super.onScrolled(recyclerView, dx, dy);

		LinearLayoutManager llm = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();

		// findFirstCompletelyVisibleItemPosition returns NO_POSITION when no item is fully
		// visible, so the button is shown then, just as it is when there is no layout manager.
		if (llm != null && llm.findFirstCompletelyVisibleItemPosition() == 0)
		{
			fragment.scrollUpButton.setVisibility(View.GONE);
		}
		else
		{
			fragment.scrollUpButton.setVisibility(View.VISIBLE);
		}
	}
}
