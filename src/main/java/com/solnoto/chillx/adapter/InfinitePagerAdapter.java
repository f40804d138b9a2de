/*
 * Wraps another PagerAdapter so a ViewPager can scroll as if its pages never end. In infinite mode
 * it reports Integer.MAX_VALUE pages and maps each pager position back onto the delegate with a
 * modulo, so instantiateItem and destroyItem reach a real delegate page. isViewFromObject and the
 * state and update calls pass straight through to the delegate. As a page-change listener it only
 * records the selected position in currentPosition.
 */
package com.solnoto.chillx.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public final class InfinitePagerAdapter
  extends PagerAdapter
  implements ViewPager.OnPageChangeListener
{
  public int currentPosition;
  private boolean infinite = true;
  /**
   * ViewPager treats this as a fraction of its width, so each page takes half the pager and two
   * pages show side by side.
   */
  float pageWidth = 0.5F;
  private PagerAdapter delegate;

  public InfinitePagerAdapter(PagerAdapter delegate2)
  {
    this.delegate = delegate2;
  }

  public final int getCount()
  {
    // 2147483647 is Integer.MAX_VALUE, large enough that a user scrolling by hand never reaches
    // the end.
    return this.infinite ? 2147483647 : this.delegate.getCount();
  }

  public final float getPageWidth(int paramInt)
  {
    return this.pageWidth;
  }

  // In finite mode one or two pages are counted as a single page.
  public final int getRealCount()
  {
    int i;
    if (this.infinite)
      i = this.delegate.getCount();
    else
    {
      i = this.delegate.getCount();
      if ((i == 1) || (i == 2))
        i = 1;
    }
    return i;
  }

  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    return this.delegate.isViewFromObject(paramView, paramObject);
  }

  public final void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader)
  {
    this.delegate.restoreState(paramParcelable, paramClassLoader);
  }

  public final Parcelable saveState()
  {
    return this.delegate.saveState();
  }

  public final void startUpdate(ViewGroup paramViewGroup)
  {
    this.delegate.startUpdate(paramViewGroup);
  }

  public final int getRealPosition(int pos) {
      int position = 0;
      // A delegate with no pages gives position 0, so the modulo never divides by zero. Otherwise,
      // with 5 real pages, pager position 12 maps to 12 % 5 = 2.
      if(getRealCount() != 0) {
          if(!infinite)
              position = pos;
          else
              position = pos % getRealCount();
      }

      return position;
  }

  public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    // Converting before delegating keeps each index the delegate sees within its own page range.
    paramInt = getRealPosition(paramInt);
    return this.delegate.instantiateItem(paramViewGroup, paramInt);
  }

  public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    paramInt = getRealPosition(paramInt);
    this.delegate.destroyItem(paramViewGroup, paramInt, paramObject);
  }

  public final void finishUpdate(ViewGroup paramViewGroup)
  {
    this.delegate.finishUpdate(paramViewGroup);
  }

  public final void onPageScrollStateChanged(int paramInt)
  {
  }

  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  public final void onPageSelected(int paramInt)
  {
    // This is the raw pager position; pass it through getRealPosition to get the delegate's page.
    this.currentPosition = paramInt;
  }
}
