/*
 * Callers must null-check cryptoInfo: it is built once per holder, and stays null below SDK level
 * 16, where MediaCodec and its CryptoInfo do not exist.
 */
package com.tf.android.dash.library;

import android.media.MediaCodec;

import com.tf.android.dash.library.util.Util;

/**
 * API 16 이상에서만 CryptoInfo 를 생성한다.
 */
final class CryptoInfoHolder {
  final MediaCodec.CryptoInfo cryptoInfo = Util.SDK_INT >= 16 ? new MediaCodec.CryptoInfo() : null;

  public CryptoInfoHolder() {}
}
