/*
 * Click listener that gives the item at the captured position to the adapter's openItem. The list
 * is read at click time, so changes made to it later are seen.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$16 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;
   final int position;

   HomeAdapter$16(HomeAdapter adapter, List items, int position2) {
     this.adapter = adapter;
     this.items = items;
     position = position2;
   }

   public final void onClick(View paramView) {
     adapter.openItem((MediaItem)items.get(position));
   }
}
