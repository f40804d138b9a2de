/*
 * Gives a ViewPager four profile tabs, each a new ProfileItemsFragment told its tab index through
 * the "profileTabTypeId" argument. It can also find an already attached tab by the tag
 * FragmentPagerAdapter gives it.
 */
package com.solnoto.chillx.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnoto.chillx.fragment.ProfileItemsFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = ProfilePagerAdapter.class.getSimpleName();
	private ViewPager viewPager;
	private FragmentManager fragmentManager;

	
	public ProfilePagerAdapter(final FragmentManager fm, final ViewPager pager) {
		super(fm);
		this.fragmentManager = fm;
		this.viewPager = pager;
	}
	
	@Override
	public int getCount() {
		// Fixed at four, so getItem only ever passes tab ids 0 to 3.
		return 4;
	}

	@Override
	public final Fragment getItem(final int position) {
		
		// FragmentPagerAdapter calls this only when no fragment with this position's tag is
		// attached, so existing tabs keep their state.
		ProfileItemsFragment profileItemsFragment = new ProfileItemsFragment();
        
        Bundle bundle = new Bundle();
        bundle.putInt("profileTabTypeId", position);
        profileItemsFragment.setArguments(bundle);

        return profileItemsFragment;

	}
	
	public final Fragment findFragmentByPosition(final int position) {
	    // Rebuilds FragmentPagerAdapter's default tag "android:switcher:<pager id>:<position>". It
	    // returns null for a tab not yet created, for example position 3 before the user pages
	    // near it.
	    return this.fragmentManager.findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":" + position);
	}

}
