/*
 * Click listener for the item at index 1 of the captured list, routed by the HomeAdapter$17 rule:
 * exclusive first, then non-sponsored to the player, otherwise sponsored. A list shorter than two
 * throws on get(1).
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$28 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$28(HomeAdapter adapter, List items) {
     this.adapter = adapter;
     this.items = items;
   }

   public final void onClick(View paramView) {
     MediaItem item = (MediaItem)items.get(1);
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
