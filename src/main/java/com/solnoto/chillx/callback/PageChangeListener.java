/*
 * Adds nothing to ViewPager.OnPageChangeListener; implementers supply its page-change callbacks.
 */
package com.solnoto.chillx.callback;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener
{
}
