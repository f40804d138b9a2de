/*
 * Click listener that toggles the like state of one media item through the adapter's likeManager.
 * It passes the clicked view, the likeblue1 and likeblack1 drawable ids fixed in the constructor,
 * and null.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;

final class HomeAdapter$22 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final MediaItem item;
   final int likeResId;
   final int unlikeResId;

   HomeAdapter$22(HomeAdapter adapter, MediaItem item2) {
     this.adapter = adapter;
     item = item2;
     likeResId = R.drawable.likeblue1;
     unlikeResId = R.drawable.likeblack1;
   }

   public final void onClick(View paramView) {
     adapter.likeManager.toggleLike(item, paramView, likeResId, unlikeResId, null);
   }
}
