/*
 * A countdown of 180000 ms that ticks every second. After the first 30 seconds, every tick calls
 * onWarning. At the end onExpired runs, and then the app's fileCache is cleared. Nothing runs
 * until start() is called.
 */
package com.solnoto.chillx.model;

import android.os.CountDownTimer;

import com.solnoto.chillx.app.ChillX;

public final class RegistrationThread extends CountDownTimer {

  public interface RegistrationListener {

    void onWarning();
    void onExpired();

  }

  private RegistrationListener listener;

  private ChillX app;

  public RegistrationThread(RegistrationListener listener, ChillX app) {
    super(180000, 1000);
    this.listener = listener;
    this.app = app;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    if (millisUntilFinished < 150000) {
      listener.onWarning();
    }
  }

  @Override
  public void onFinish() {
    listener.onExpired();
    app.fileCache = null;
  }

}
