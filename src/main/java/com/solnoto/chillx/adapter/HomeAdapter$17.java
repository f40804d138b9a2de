/*
 * Click listener that routes the item at the captured position by type. Exclusive items go to
 * openExclusive, other non-sponsored items go to openPlayer, and sponsored items go to
 * openSponsored.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$17 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;
   final int position;

   HomeAdapter$17(HomeAdapter adapter, List items, int position2) {
     this.adapter = adapter;
     this.items = items;
     position = position2;
   }

   public final void onClick(View paramView) {
     MediaItem item = (MediaItem)items.get(position);
     // Exclusive is checked first, so an item that is both exclusive and sponsored opens as
     // exclusive.
     if (item.exclusive == true)
     {
       adapter.openExclusive(item);
       return;
     }
     if (!item.sponsored)
     {
      adapter.openPlayer(item);
      return;
     }
     adapter.openSponsored(item);
   }
}
