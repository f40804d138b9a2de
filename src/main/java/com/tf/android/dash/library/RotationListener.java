/*
 * Clears a manual orientation lock once the device has been turned through the expected sequence.
 * It acts only while the host activity is alive and system auto-rotate is on.
 * host.orientationState moves in two steps: a locked-portrait state goes to its locked-landscape
 * partner when the device tilts into a landscape range. From there, turning back to the given
 * range restores unspecified orientation, resets the state to 0 and disables the host's
 * orientation listener.
 */
package com.tf.android.dash.library;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * 화면 회전 제어하기 위한 클래스
 */
final class RotationListener extends OrientationEventListener {
  final VideoPlayer host;

  RotationListener(VideoPlayer host, Context context) {
    super(context, SensorManager.SENSOR_DELAY_NORMAL);

    this.host = host;
  }

  @Override
  public void onOrientationChanged(int orientation) {

    if((this.host.activity != null) && !this.host.activity.isFinishing()){
      // A setting of 0, which is also the default if it is missing, means auto-rotate is off, and
      // then no transition happens.
      int appOrientation = android.provider.Settings.System.getInt(this.host.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
      if(appOrientation != 0) {
        // Example: in LOCKED_PORTRAIT_Unreverse, a reading of 90 moves to
        // LOCKED_LANDSCAPE_Unreverse, and a later reading of 10 unlocks.
        if((this.host.orientationState != 0) && (this.host.orientationState == OrientationState.LOCKED_PORTRAIT_Unreverse) && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
          this.host.orientationState = OrientationState.LOCKED_LANDSCAPE_Unreverse;
        }
        else if((this.host.orientationState != 0) && (this.host.orientationState == OrientationState.LOCKED_LANDSCAPE_Unreverse) && (orientation <= 40 || orientation >= 320)) {
          this.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          this.host.orientationState = 0;
          this.host.orientationListener.disable();
        }


        else if((this.host.orientationState != 0) && (this.host.orientationState == OrientationState.LOCKED_PORTRAIT_Reverse) && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
          this.host.orientationState = OrientationState.LOCKED_LANDSCAPE_Reverse;
        }
        else if((this.host.orientationState != 0) && (this.host.orientationState == OrientationState.LOCKED_LANDSCAPE_Reverse) && ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60))) {
          this.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          this.host.orientationState = 0;
          this.host.orientationListener.disable();
        }
      }



    }

  }
}
