/*
 * Click listener for a section's See More action. It logs a custom analytics event named See More
 * Clicked, then passes the captured details' url, title, description and sortOrder to the
 * adapter's openSeeMore.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaDetails;

final class HomeAdapter$8 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final MediaDetails details;

   HomeAdapter$8(HomeAdapter adapter, MediaDetails details) {
     this.adapter = adapter;
     this.details = details;
   }

   public final void onClick(View paramView) {
     com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("See More Clicked"));
     adapter.openSeeMore(details.url, details.title, details.description, details.sortOrder);
   }
}
