/*
 * Runnable that waits on the skin loader's latch, then passes the captured name and license
 * features to loadPlugin, so the plugin load comes after SkinLoader.invoke counts the latch down.
 */
package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.license.LicenseFeature;

// Waits until the skin has loaded, then loads the plugin
final class PlayerCore$2 implements Runnable {
  final PlayerCore this$0;
  final String val$name;
  final LicenseFeature[] val$plugins;

  PlayerCore$2(PlayerCore playerCore, String str, LicenseFeature[] licenseFeatureArr) {
    this.this$0 = playerCore;
    this.val$name = str;
    this.val$plugins = licenseFeatureArr;
  }

  @Override
  public final void run() {
    try {
      this$0.skinLoader.loadLatch.await();
      this$0.loadPlugin(this.val$name, this.val$plugins);
    } catch (InterruptedException e) {
      // If interrupted while waiting, the plugin is never loaded and only the stack trace is
      // printed.
      e.printStackTrace();
    }
  }
}
