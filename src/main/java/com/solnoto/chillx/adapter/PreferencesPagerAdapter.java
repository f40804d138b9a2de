package com.solnoto.chillx.adapter;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.o;
import android.support.v4.view.ViewPager;

import com.solnoto.chillx.fragment.DurationPreferencesFragment;
import com.solnoto.chillx.fragment.InterestsTabFragment;
import com.solnoto.chillx.fragment.PreferencesListFragment;

public class PreferencesPagerAdapter extends o {

	private static final String TAG = PreferencesPagerAdapter.class.getSimpleName();

	private ViewPager pager;
	private l fragmentManager;

	/** Creates the {@link PreferencesPagerAdapter}
	 */
	public PreferencesPagerAdapter(final l fm, final ViewPager pager) {
		super(fm);
		this.fragmentManager = fm;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		// Must match the cases below. Positions 0 to 3 each have a fragment.
		return 4;
	}

	@Override
	public final g a(final int position) {
		g f = null;
		final Bundle args = new Bundle();
		// The tab type id passed in the arguments always equals the page position. Positions 0 and
		// 1 share PreferencesListFragment.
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
		f.e(args);
		return f;
	}

	public final g findFragment(final int viewPagerPosition) {
		// The tag joins the pager's view id and the page position, e.g. "android:switcher:" + id +
		// ":2" for the third page.
		return fragmentManager.a("android:switcher:" + pager.getId() + ":" + viewPagerPosition);
	}
}
