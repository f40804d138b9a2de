/*
 * Hides DetailsFragment's read-more link once the description has been laid out in three lines or
 * fewer, unless the text is already expanded.
 */
package com.solnoto.chillx.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

final class DetailsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final DetailsFragment detailsFragment;

    DetailsLayoutListener(DetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    @Override
    public void onGlobalLayout() {
        // getLayout() is null until the text has been laid out, hence the check.
        if (detailsFragment.descriptionText.getLayout() != null && detailsFragment.descriptionText.getLayout().getLineCount() <= 3) {
            if(!detailsFragment.readMoreExpanded) {
                detailsFragment.readMoreText.setVisibility(View.GONE);
            }
        }
    }

}
