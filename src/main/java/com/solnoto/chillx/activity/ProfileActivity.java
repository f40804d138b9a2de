/*
 * Hosts a ProfileFragment in the navigation-drawer screen and keeps currentTab in step with the
 * page it shows. onCreate reads the start tab from the profileTabTypeId extra and passes it on in
 * the fragment's arguments. selectProfileTab later moves the fragment's ViewPager, and getTabType
 * reports the result. Activity and permission results go to the fragment under currentFragmentTag.
 * The right drawer lists a slice of shared title and icon arrays plus a logout or login entry.
 */
package com.solnoto.chillx.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.DrawerFragment2;
import com.solnoto.chillx.fragment.ProfileFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseNavigationActivity implements View.OnClickListener {

    private static final String TAG = ProfileActivity.class.getSimpleName();
    private ProfileFragment profileFragment;
    /**
     * Set from the intent only when a new fragment is built, so after recreation it starts at 0
     * until selectProfileTab changes it.
     */
    public int currentTab = 0;

    private int pendingTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // profileFragment is created on a fresh start. After recreation the restored fragment is
        // looked up by its tag.
        profileFragment = (ProfileFragment) findFragmentByTag(ProfileFragment.class.getSimpleName());
        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            currentTab = getIntent().getIntExtra("profileTabTypeId", 0);
            Bundle bundle = new Bundle();
            bundle.putInt("profileTabTypeId", currentTab);
            profileFragment.setArguments(bundle);
            showFragment(profileFragment, profileFragment.getClass().getSimpleName());
        }
        setContentTopPadding(0);
        setToolbarTitle(getString(R.string.title_bar_profile_icon));
        hideMenuAndLanguage();
        setupDrawers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a ProfileFragment under the current tag gets the result, after the base handler has
        // seen it.
        Fragment fragment = findFragmentByTag(currentFragmentTag);

        if (fragment instanceof ProfileFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final int getTabType() {
        return currentTab;
    }

    /**
     * fragmentId is a page index. It moves the ViewPager, passes the same index to the fragment's
     * onPageSelected, then records it as currentTab. The current fragment must be a
     * ProfileFragment for the cast.
     */
    public final void selectProfileTab(int fragmentId) {
        ProfileFragment fragment = (ProfileFragment) findFragmentByTag(currentFragmentTag);
        fragment.viewPager.setCurrentItem(fragmentId);
        fragment.onPageSelected(fragmentId);
        currentTab = fragmentId;
    }

    @Override
    public final List<DrawerFragment2.NavItem> getDrawerItems() {
        List<DrawerFragment2.NavItem> navItems = new ArrayList<DrawerFragment2.NavItem>();
        final String[] navItemTitles =
                getResources().getStringArray(R.array.navigation_right_drawer_item_titles);
        final TypedArray navItemIcons = getResources().obtainTypedArray(
                R.array.navigation_right_drawer_item_icons_selectors);

        // Starts at index 6 and stops before the last title. With 10 titles, entries 6 to 8 are
        // added; titles and icons share indexes.
        for (int i = 6; i < navItemTitles.length - 1; i++) {
            navItems.add(new DrawerFragment2.NavItem(navItemTitles[i], navItemIcons.getDrawable(i)));
        }
        // With a stored registration id the last entry reads logout, otherwise login; both use the
        // same selector drawable.
        if (UserPrefs.getInstance((ChillX) getApplicationContext()).getRegistrationId() != null) {
            navItems.add(new DrawerFragment2.NavItem(
                    getResources().getString(R.string.navigation_drawer_right_item_logout),
                    getResources().getDrawable(R.drawable.rgt_nav_logout_selector)));
        } else {
            navItems.add(
                    new DrawerFragment2.NavItem(getResources().getString(R.string.login),
                            getResources().getDrawable(R.drawable.rgt_nav_logout_selector)));
        }

        // The TypedArray is recycled only after every getDrawable call has read from it.
        navItemIcons.recycle();

        return navItems;
    }

    @Override
    public final int getDrawerItemType(int position) {
        if(position == 0) {
            return 6;
        } else {
            return 7;
        }
    }

    @Override
    public final void onError(String message) {
        if (profileFragment != null) {
            // This local shadows the currentTab field and holds the ViewPager's actual page.
            int currentTab = profileFragment.viewPager.getCurrentItem();
            // Errors are reported only off the saved tab and only for the profile or
            // history-details requests. Anything else, or any error before profileFragment exists,
            // is ignored.
            if (currentTab != ProfileFragment.Tab.saved.ordinal() &&
                    ((message.contains("/V2_15_Get_UserProfile.php?") ||
                            message.contains("/V2_16_Get_UserHistoryDetails.php?"))) ){
                super.onError(message);
            }
        }
    }

    @Override
    public final void onDone() {
        super.onDone();
        if (profileFragment != null) {
            profileFragment.refreshIfNeeded();
        }
    }

    /* Forwards permission results to the profile fragment */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every permission result goes to the current fragment, which must be a ProfileFragment;
        // the base handler is not called.
        ProfileFragment fragment = (ProfileFragment) findFragmentByTag(currentFragmentTag);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
