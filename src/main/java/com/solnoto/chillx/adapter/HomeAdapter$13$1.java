/*
 * Animation listener attached by HomeAdapter$13. When the animation ends it empties the shared
 * details' subtitle, hides the holder's instruction layout and clears its view animation; start
 * and cancel do nothing.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

final class HomeAdapter$13$1 implements android.support.v4.view.ViewPropertyAnimatorListener {

 final HomeAdapter$13 parent;


 HomeAdapter$13$1(HomeAdapter$13 homeAdapter13) {
  parent = homeAdapter13;
 }

 public final void onAnimationStart(View paramView) {}

 public final void onAnimationEnd(View paramView) {
  parent.details.subtitle = "";
  // GONE, so the layout stops taking space.
  parent.holder.instructionLayout.setVisibility(View.GONE);
  parent.holder.instructionLayout.clearAnimation();
 }

 public final void onAnimationCancel(View paramView) {}
}
