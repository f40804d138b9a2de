/*
 * Touch listener for the banner pager in a HomeAdapter view holder. It shares the adapter's
 * isUserScrolling flag, handler and autoScrollRunnable with the adapter's auto-scroll logic.
 */
package com.solnoto.chillx.adapter;

import android.view.MotionEvent;
import android.view.View;

final class HomeAdapter$1 implements View.OnTouchListener
{
   final HomeAdapter adapter;
   final HomeAdapter.HomeViewHolder holder;

   HomeAdapter$1(HomeAdapter adapter2, HomeAdapter.HomeViewHolder homeViewHolder) {
     adapter = adapter2;
     holder = homeViewHolder;
   }

   // Pauses the banner auto-scroll while the user drags it and resumes it on release.
   public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
     // Stops parent views from intercepting this gesture, so a surrounding scroller cannot take
     // the horizontal drag away from the banner.
     paramView.getParent().requestDisallowInterceptTouchEvent(true);
     switch (paramMotionEvent.getAction())
     {
     case MotionEvent.ACTION_UP:
       // Auto-scroll is not restarted when there are no banner items.
       if (adapter.bannerItems.size() != 0)
       {
         adapter.isUserScrolling = false;
         adapter.startAutoScroll(holder);
         adapter.handler.postDelayed(adapter.autoScrollRunnable, 2000L);
       }
       break;
     case MotionEvent.ACTION_MOVE:
       // The flag limits the callback removal to the first MOVE event of a drag instead of
       // repeating it on every move.
       if ((adapter.handler != null) && (!adapter.isUserScrolling))
       {
         adapter.isUserScrolling = true;
         adapter.handler.removeCallbacks(adapter.autoScrollRunnable);
       }
       break;
     default:
       break;
     }
     // Returning false leaves the event unconsumed, so the pager still receives it and scrolls.
     return false;
   }
}
