/*
 * Click listener that opens the first entry of the captured list through the adapter's
 * openFeatured; an empty list makes get(0) throw.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$10 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$10(HomeAdapter adapter, List list2) {
     this.adapter = adapter;
     items = list2;
   }

   public final void onClick(View paramView) {
     adapter.openFeatured((MediaItem)items.get(0));
   }
}
