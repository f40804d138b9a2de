/*
 * A Runnable that widens a view's touch target by 13dp on each side. It does this by giving the
 * view's parent a TouchDelegate for the enlarged hit rect. The hit rect is read when the task
 * runs, so it must run after layout has set the view's bounds.
 */
package com.solnoto.chillx.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.solnoto.chillx.util.CommonUtils;

public final class TouchAreaExpander implements Runnable {

    private Resources resources;

    private View view;

    private int expandDp;

    public TouchAreaExpander(View view) {
        this.view = view;
        this.resources = view.getResources();
        this.expandDp = 13;
    }

    @Override
    public final void run() {
        // A parent holds only one TouchDelegate, so running this for two children of the same
        // parent leaves only the last one expanded.
        final Rect touchableArea = new Rect();
        // The hit rect is in the parent's coordinates, which is what the parent's TouchDelegate
        // checks touches against.
        view.getHitRect(touchableArea);
        touchableArea.right += CommonUtils.dpToPx(resources, expandDp);
        touchableArea.bottom += CommonUtils.dpToPx(resources, expandDp);
        touchableArea.left -= CommonUtils.dpToPx(resources, expandDp);
        touchableArea.top -= CommonUtils.dpToPx(resources, expandDp);
        ((View) view.getParent())
                .setTouchDelegate(new TouchDelegate(touchableArea, view));
    }

}
