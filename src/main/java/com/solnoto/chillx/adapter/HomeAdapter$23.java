/*
 * Click listener that moves the holder's banner pager to the position getPositionWithOffset
 * returns for an offset of +1; it is the counterpart of HomeAdapter$12, which passes -1.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

final class HomeAdapter$23 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final HomeAdapter.HomeViewHolder holder;

   HomeAdapter$23(HomeAdapter adapter, HomeAdapter.HomeViewHolder homeViewHolder) {
     this.adapter = adapter;
     holder = homeViewHolder;
   }

   public final void onClick(View paramView) {
     holder.bannerPager.setCurrentItem(HomeAdapter.getPositionWithOffset(1, holder));
   }
}
