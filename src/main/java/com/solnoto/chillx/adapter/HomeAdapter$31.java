/*
 * Click listener that gives the first item (index 0) of the captured list to the adapter's
 * openItem; an empty list makes get(0) throw.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$31 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$31(HomeAdapter adapter, List items) {
     this.adapter = adapter;
     this.items = items;
   }

   public final void onClick(View paramView) {
     adapter.openItem((MediaItem)items.get(0));
   }
}
