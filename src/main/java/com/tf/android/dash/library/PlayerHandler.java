/*
 * Turns replies posted to this handler into PlayerListener calls on the handler's looper thread.
 * It updates the owner's state before notifying, so listeners read current values.
 */
package com.tf.android.dash.library;

import android.os.Handler;
import android.os.Message;

final class PlayerHandler extends Handler {


  final PlayerImpl owner;

  PlayerHandler(PlayerImpl owner) {
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      // 재생 상태 변경
      case 1: {
        // Stored before the loop so listeners calling getPlaybackState see the new state.
        owner.playbackState = msg.arg1;
        for (PlayerListener eventListener : owner.listeners) {
          eventListener.onPlayerStateChanged(owner.playbackState);
        }
        break;
      }
      // 대기 중인 요청 처리 완료
      case 2: {
        // pendingOps counts setPlayWhenReady changes still outstanding; the commit callback fires
        // only when the count returns to zero, so rapid toggles produce a single notification.
        owner.pendingOps--;

        if(owner.pendingOps == 0){
          for (PlayerListener eventListener : owner.listeners) {
            eventListener.onPlayWhenReadyCommitted();
          }
        }
        break;
      }
      // 오류
      case 3: {
        PlaybackException error = (PlaybackException) msg.obj;
        for (PlayerListener eventListener : owner.listeners) {
          eventListener.onPlayerError(error);
        }
        break;
      }
    }
  }
}
