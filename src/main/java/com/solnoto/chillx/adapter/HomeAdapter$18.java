/*
 * Runnable that makes the captured view's whole area forward its touches to the holder's more
 * button, through a TouchDelegate set on that view.
 */
package com.solnoto.chillx.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

final class HomeAdapter$18 implements Runnable
{
   final HomeAdapter adapter;
   final View view;
   final HomeAdapter.HomeViewHolder holder;

   HomeAdapter$18(HomeAdapter adapter, View view, HomeAdapter.HomeViewHolder homeViewHolder) {
     this.adapter = adapter;
     this.view = view;
     holder = homeViewHolder;
   }

   public final void run() {
     Rect rect = new Rect();
     view.getHitRect(rect);
     // getHitRect gives the rectangle in the parent's coordinates. Subtracting left and top turns
     // it into the view's own bounds; for example, 10,20,110,70 becomes 0,0,100,50.
     rect.right -= rect.left;
     rect.bottom -= rect.top;
     rect.top = 0;
     rect.left = 0;
     view.setTouchDelegate(new TouchDelegate(rect, holder.moreButton));
   }
}
