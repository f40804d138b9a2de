/*
 * Click listener that moves the holder's banner pager to the position
 * HomeAdapter.getPositionWithOffset returns for an offset of -1; HomeAdapter$23 is the counterpart
 * and passes +1.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

final class HomeAdapter$12 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final HomeAdapter.HomeViewHolder holder;

   HomeAdapter$12(HomeAdapter adapter, HomeAdapter.HomeViewHolder homeViewHolder) {
     this.adapter = adapter;
     holder = homeViewHolder;
   }

   public final void onClick(View paramView) {
     holder.bannerPager.setCurrentItem(HomeAdapter.getPositionWithOffset(-1, holder));
   }
}
