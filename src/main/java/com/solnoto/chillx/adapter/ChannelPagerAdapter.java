/*
 * Supplies the pages of a fragment pager on a channel screen, one page per ChannelTab constant.
 * getCount and getItem both index ChannelTab.values(), so page i matches the i-th constant in
 * declaration order. getItem builds a new ChannelListFragment2 each time, with that constant
 * stored in its arguments under the key selectedChannelTabTypeId. The manager, pager and
 * ChannelListFragment given to the constructor are only stored.
 */
package com.solnoto.chillx.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnoto.chillx.fragment.ChannelListFragment2;
import com.solnoto.chillx.fragment.ChannelListFragment;
import com.solnoto.chillx.fragment.ChannelListFragment.ChannelTab;

public class ChannelPagerAdapter extends FragmentPagerAdapter {

 private static final String TAG = ChannelPagerAdapter.class.getSimpleName();
 public FragmentManager fragmentManager;
 public ViewPager viewPager;
 private ChannelListFragment channelScreen;

 public ChannelPagerAdapter(FragmentManager fm, ViewPager vp, ChannelListFragment channel) {
  super(fm);
  fragmentManager = fm;
  viewPager = vp;
  channelScreen = channel;
 }

 public int getCount() {
     return com.solnoto.chillx.fragment.ChannelListFragment.ChannelTab.values().length;
 }

 @Override
 public final Fragment getItem(int i) {
  ChannelListFragment2 fragment2;
        ChannelTab selTab = com.solnoto.chillx.fragment.ChannelListFragment.ChannelTab.values()[i];
        fragment2 = null;
  switch(selTab) {
  case Created:
            fragment2 = new ChannelListFragment2();
            Bundle b = new Bundle();
            // The enum goes in as a Serializable, so the receiving side must read it back with
            // getSerializable and cast it to ChannelTab.
            b.putSerializable("selectedChannelTabTypeId", ChannelTab.Created);
            fragment2.setArguments(b);
            break;
  case Subscribed:
            fragment2 = new ChannelListFragment2();
            Bundle b1 = new Bundle();
            b1.putSerializable("selectedChannelTabTypeId", ChannelTab.Subscribed);
            fragment2.setArguments(b1);
  }
  return fragment2;
 }
}
