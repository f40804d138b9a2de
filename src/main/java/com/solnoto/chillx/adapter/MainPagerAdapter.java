/*
 * Supplies the top-level pages of the home screen, reading the tab list, tab count and categories
 * from the HomeFragment passed in. getItem picks a fragment by the tab at each position. Home and
 * More get their own fragment types. Videos, Games and Movies each get a CategoryFragment whose
 * contentTypeId argument is the id of categories entry 0, 1 or 2.
 */
package com.solnoto.chillx.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.CategoryFragment;
import com.solnoto.chillx.fragment.HomeFragment;
import com.solnoto.chillx.fragment.HomeTabFragment;
import com.solnoto.chillx.fragment.MoreTabFragment;

public class MainPagerAdapter extends FragmentPagerAdapter
{
  private static final String TAG = MainPagerAdapter.class.getSimpleName();
  private FragmentManager fragmentManager;
  private ViewPager viewPager;
  private HomeFragment homeScreen;

  public MainPagerAdapter(FragmentManager fm, ViewPager vp, HomeFragment screen)
  {
    super(fm);

    this.fragmentManager = fm;
    this.viewPager = vp;
    this.homeScreen = screen;
  }

  public int getCount()
  {
    // Taken from tabCount, not tabs.size(); a larger count makes getItem(i) throw for the extra
    // positions.
    return this.homeScreen.tabCount;
  }

  public final Fragment getItem(int i) {
    BaseFragment fragment=null;
    // The tab's enum value, not the position, decides the fragment, so reordering tabs moves a
    // category page without changing which category id it gets.
    switch(homeScreen.tabs.get(i)) {
    case Home:
        fragment = new HomeTabFragment();
        break;
    case Videos:
        {
         fragment = new CategoryFragment();
         Bundle args = new Bundle();
         // Each category tab reads a fixed index: Games always uses categories.get(1).id, wherever
         // it sits among the tabs. categories must therefore hold enough entries for every
         // category tab present, for example three when Movies is shown.
         args.putInt("contentTypeId", homeScreen.categories.get(0).id);
         fragment.setArguments(args);
        }
        break;
    case Games:
        {
         fragment = new CategoryFragment();
         Bundle args = new Bundle();
         args.putInt("contentTypeId", homeScreen.categories.get(1).id);
         fragment.setArguments(args);
        }
        break;
    case Movies:
        {
         fragment = new CategoryFragment();
         Bundle args = new Bundle();
         args.putInt("contentTypeId", homeScreen.categories.get(2).id);
         fragment.setArguments(args);
        }
        break;
    case More:
        fragment = new MoreTabFragment();
        break;
    }
    return fragment;
  }

  // Looks up the fragment by the tag the pager adapter gives each page.
  public final Fragment findFragment(int position) {
        // With a pager id of 42 and position 3 the tag is android:switcher:42:3. Only pages the
        // adapter has already instantiated carry a tag, so for any other position the lookup
        // returns null.
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
  }
}
