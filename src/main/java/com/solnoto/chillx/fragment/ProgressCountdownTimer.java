/*
 * Ten-second countdown that ticks every 100 ms, fills the fragment's next-item progress bar and
 * keeps whichever player is playing paused. When it finishes, the fragment moves on through
 * playNextOrExit.
 */
package com.solnoto.chillx.fragment;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.longtailvideo.jwplayer.core.PlaybackState;

final class ProgressCountdownTimer extends CountDownTimer {

  final VideoPlayerFragment fragment;

  ProgressCountdownTimer(VideoPlayerFragment fragment) {
    super(10000, 100);
    this.fragment = fragment;
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    Log.e(fragment.TAG, "onTick: jww");
    // The long division happens first: with 7350 ms left, 735000 / 10000 = 73, so progress is 100
    // - 73 = 27.
    double progress = 100 - Math.round(millisUntilFinished * 100 / 10000);
    fragment.nextProgress.setProgress((int) progress);

    // The native player is checked before JW Player, so at most one of them is paused on each
    // tick.
    if (fragment.videoPlayer.isPlaying()) {
      fragment.playPauseButton.setVisibility(View.GONE);
      fragment.videoPlayer.pause();
      fragment.cancelSlowConnectionTimer();
    } else if (fragment.jwPlayerView.getState() == PlaybackState.PLAYING) {
      Log.e(fragment.TAG, "onTick: jw");
      fragment.playPauseButton.setVisibility(View.GONE);
      fragment.jwPlayerView.pause();
      fragment.cancelSlowConnectionTimer();
    }
  }


  @Override
  public final void onFinish() {
    fragment.playNextOrExit();
  }
}
