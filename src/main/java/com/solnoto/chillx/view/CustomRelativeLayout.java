/*
 * A RelativeLayout whose touch interception is controlled from outside through one flag. When the
 * flag is true it takes every touch away from its children; when false, which is the default,
 * children receive touches as usual.
 */
package com.solnoto.chillx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
    public static final String TAG = CustomRelativeLayout.class.getSimpleName();
    boolean interceptTouchEvents = false;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // touches are taken from the children only while the flag is set
        new StringBuilder("CustomRelativeLayout onInterceptTouchEvent returns ").append(interceptTouchEvents);
        return interceptTouchEvents;
    }

    /**
     * Setting true makes every following gesture go to this layout instead of its children.
     */
    public void setIsPlayerSaranyu(boolean intercept) {
        this.interceptTouchEvents = intercept;
    }
}
