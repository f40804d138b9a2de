/*
 * Click listener that shows the ViewUtils popup menu for the file id of the item at the captured
 * position, passing the clicked view and the adapter's fragment.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$15 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;
   final int position;

   HomeAdapter$15(HomeAdapter adapter, List items, int position2) {
     this.adapter = adapter;
     this.items = items;
     position = position2;
   }

   public final void onClick(View paramView) {
     com.solnoto.chillx.util.ViewUtils.showPopupMenu(((MediaItem)items.get(position)).getFileId(), paramView, adapter.fragment);
   }
}
