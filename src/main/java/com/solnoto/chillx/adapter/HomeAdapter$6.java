/*
 * Click listener that opens the ViewUtils popup menu for the file id of the third item (index 2)
 * in the captured list, passing the clicked view and the adapter's fragment.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$6 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$6(HomeAdapter adapter, List items) {
     this.adapter = adapter;
     this.items = items;
   }

   public final void onClick(View paramView) {
     com.solnoto.chillx.util.ViewUtils.showPopupMenu(((MediaItem)items.get(2)).getFileId(), paramView, adapter.fragment);
   }
}
