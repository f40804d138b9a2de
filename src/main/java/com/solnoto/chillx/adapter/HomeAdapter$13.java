/*
 * Click listener that dismisses the instruction layout. It starts a hardware-layer property
 * animation whose end listener, HomeAdapter$13$1, hides the layout, and at the same time plays the
 * adapter's moveUpAnim on it.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.model.MediaDetails;

final class HomeAdapter$13 implements View.OnClickListener {

 final HomeAdapter adapter;
 final HomeAdapter.HomeViewHolder holder;
 final MediaDetails details;

 HomeAdapter$13(HomeAdapter homeAdapter, HomeAdapter.HomeViewHolder homeViewHolder, MediaDetails mediaDetails) {
  adapter = homeAdapter;
  holder = homeViewHolder;
  details = mediaDetails;
 }

 public final void onClick(View paramView) {
  android.support.v4.view.ViewCompat.animate(holder.instructionLayout).withLayer().setListener(new HomeAdapter$13$1(this)).start();
  // The end listener later calls clearAnimation on this same layout, which removes this view
  // animation.
  holder.instructionLayout.startAnimation(adapter.moveUpAnim);
 }
}
