/*
 * Runnable that hides the fragment's JW Player frame by setting it to GONE.
 */
package com.solnoto.chillx.fragment;

import android.view.View;

public final class HideViewRunnable implements Runnable {

  final VideoPlayerFragment fragment;

  public HideViewRunnable(VideoPlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.jwPlayerFrame.setVisibility(View.GONE);
  }
}
