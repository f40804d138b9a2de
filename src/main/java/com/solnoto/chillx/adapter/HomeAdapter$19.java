/*
 * Runnable that installs a TouchDelegate on the container, routing touches in a region around the
 * holder's close button to that button.
 */
package com.solnoto.chillx.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.ViewGroup;

final class HomeAdapter$19 implements Runnable
{
   final HomeAdapter adapter;
   final HomeAdapter.HomeViewHolder holder;
   final int offset;
   final ViewGroup container;

   HomeAdapter$19(HomeAdapter adapter, HomeAdapter.HomeViewHolder homeViewHolder, int offset, ViewGroup viewGroup) {
     this.adapter = adapter;
     holder = homeViewHolder;
     this.offset = offset;
     container = viewGroup;
   }

   public final void run() {
     Rect rect = new Rect();
     holder.closeButton.getHitRect(rect);
     // Adding the offset to all four edges shifts the hit rectangle without resizing it; with an
     // offset of 10, the rect 0,0,40,40 becomes 10,10,50,50.
     rect.top += offset;
     rect.bottom += offset;
     rect.left += offset;
     rect.right += offset;
     container.setTouchDelegate(new TouchDelegate(rect, holder.closeButton));
    }
}
