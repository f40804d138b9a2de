/*
 * Click listener that opens the ViewUtils popup menu for the file id of the first item (index 0)
 * in the captured list, passing the clicked view and the adapter's fragment.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;

import java.util.List;

final class HomeAdapter$2 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final List items;

   HomeAdapter$2(HomeAdapter adapter, List list) {
     this.adapter = adapter;
     items = list;
   }

   public final void onClick(View paramView) {
     com.solnoto.chillx.util.ViewUtils.showPopupMenu(((MediaItem)items.get(0)).getFileId(), paramView, adapter.fragment);
   }
}
