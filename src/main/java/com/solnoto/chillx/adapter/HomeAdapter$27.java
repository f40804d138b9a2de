/*
 * Click listener for the item at index 0 of the captured list. Exclusive items go to
 * openExclusive, non-sponsored items to openPlayer, and all others to openSponsored, which is the
 * HomeAdapter$17 rule with a fixed index.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$27 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$27(HomeAdapter adapter, List items) {
     this.adapter = adapter;
     this.items = items;
   }

   public final void onClick(View paramView) {
     MediaItem item = (MediaItem)items.get(0);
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
