/*
 * Locks an activity to whichever of the four screen orientations it is showing now, by combining
 * the configuration's portrait or landscape value with the display rotation.
 */
package com.solnoto.chillx.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public final class OrientationHelper
{

    @SuppressWarnings("ResourceType")
    public static void lockOrientation(Activity activity)
    {
        int orientation = activity.getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Rotation 0 or 90 maps to the normal orientation and rotation 180 or 270 to the reversed
        // one; for example, landscape at rotation 270 becomes REVERSE_LANDSCAPE. An orientation
        // that is neither portrait nor landscape requests nothing.
        switch (rotation)
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:

                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                break;

            case Surface.ROTATION_180:
            case Surface.ROTATION_270:

                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }

                break;

            // Any other rotation value leaves the requested orientation unchanged.
            default:
                break;
        }
    }

}
