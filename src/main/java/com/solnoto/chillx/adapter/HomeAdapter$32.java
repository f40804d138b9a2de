/*
 * Click listener that gives the second item (index 1) of the captured list to the adapter's
 * openItem; a list shorter than two throws.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$32 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$32(HomeAdapter adapter, List items) {
     this.adapter = adapter;
     this.items = items;
   }

   public final void onClick(View paramView) {
     adapter.openItem((MediaItem)items.get(1));
   }
}
