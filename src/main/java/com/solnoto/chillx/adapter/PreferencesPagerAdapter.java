/*
 * Supplies the four pages of the preferences ViewPager: two list pages, a duration page and the
 * interests page. Each page gets its position as a preferencesTabTypeId argument. findFragment
 * looks up an already created page by the tag FragmentPagerAdapter gives its fragments, built from
 * the pager's view id and the position.
 */
package com.solnoto.chillx.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnoto.chillx.fragment.DurationPreferencesFragment;
import com.solnoto.chillx.fragment.InterestsTabFragment;
import com.solnoto.chillx.fragment.PreferencesListFragment;

public class PreferencesPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = PreferencesPagerAdapter.class.getSimpleName();

	private ViewPager pager;
	private FragmentManager fragmentManager;

	/** Creates the {@link PreferencesPagerAdapter}
	 */
	public PreferencesPagerAdapter(final FragmentManager fm, final ViewPager pager) {
		super(fm);
		this.fragmentManager = fm;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public final Fragment getItem(final int position) {
		// getCount returns 4, so the pager only asks for positions 0 to 3 and f is assigned in one
		// of the cases before setArguments.
		Fragment f = null;
		final Bundle args = new Bundle();
		switch (position) {
			case 0:
				f = new PreferencesListFragment();
				args.putInt("preferencesTabTypeId", 0);
				break;
			case 1:
				f = new PreferencesListFragment();
				args.putInt("preferencesTabTypeId", 1);
				break;
			case 2:
				f = new DurationPreferencesFragment();
				args.putInt("preferencesTabTypeId", 2);
				break;
			case 3:
				f = new InterestsTabFragment();
				args.putInt("preferencesTabTypeId", 3);
				break;
		}
		f.setArguments(args);
		return f;
	}

	public final Fragment findFragment(final int viewPagerPosition) {
		// Returns null when the page at that position has not been created yet; the tag matches
		// FragmentPagerAdapter's naming because getItemId keeps its default of the position.
		return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + viewPagerPosition);
	}
}
