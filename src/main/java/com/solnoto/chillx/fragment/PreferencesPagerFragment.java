/*
 * Hosts the four preference tabs (profile, categories, duration, interests) in a ViewPager, with a
 * row of clickable labels restyled to show the current page. onCreateView binds the labels and
 * fills the static tabMessages list that child tabs read for their titles, so it must run before
 * those children create their views. onActivityCreated creates the pager adapter once and, for a
 * user with an id whose preferences were not yet fetched, starts StringListTask. onTaskResult
 * stores the three returned strings in memory and SharedPreferences, refreshes the child tabs that
 * exist and marks the fetch as done. Label clicks and page swipes both end in selectTab.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.findActivity;
import static com.solnoto.chillx.util.FragmentUtils.getApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solnoto.chillx.adapter.PreferencesPagerAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.StringListTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferencesPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ItemsCallback {
    /**
     * Static and shared with child tabs, which index it by their tab type id; it is rebuilt on
     * every view creation.
     */
    public static ArrayList<String> tabMessages = null;
    private static final String TAG = PreferencesPagerFragment.class.getSimpleName();
    private TextView categoriesTab;
    private TextView durationTab;
    private TextView profileTab;
    private TextView interestsTab;
    private ChillX app;
    private PreferencesPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<SortableEntry> items = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferences, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerPreferences);
        // Swipes reach onPageSelected, which restyles the labels.
        viewPager.addOnPageChangeListener(this);
        app = getApplication(this);
        profileTab = (TextView) view.findViewById(R.id.btnProfileTab);
        profileTab.setOnClickListener(this);
        categoriesTab = (TextView) view.findViewById(R.id.btnCategoriesTab);
        categoriesTab.setOnClickListener(this);
        durationTab = (TextView) view.findViewById(R.id.btnDurationTab);
        durationTab.setOnClickListener(this);
        interestsTab = (TextView) view.findViewById(R.id.btnIntrestsTab);
        interestsTab.setOnClickListener(this);
        // The same padding is reapplied after every restyle in selectTab, since setting a
        // background resource can replace a view's padding with the drawable's own.
        applyTabPadding();
        // A fresh list each time keeps repeated view creation from duplicating the titles.
        PreferencesPagerFragment.tabMessages = new ArrayList<>();
        String[] mTitles = ActivityUtils.getResources(this).getStringArray(R.array.preferences_tab_action_messages);
        for (int x = 0; x < mTitles.length; x++) {
            PreferencesPagerFragment.tabMessages.add(mTitles[x]);
        }
        // Only the profile label is made bold here; selectTab never changes typefaces.
        profileTab.setTypeface(null, Typeface.BOLD);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter survives view recreation, so the fetch check runs once per fragment
        // instance.
        if (pagerAdapter == null) {
            pagerAdapter = new PreferencesPagerAdapter(getChildFragmentManager(), viewPager);
            ChillX app = getApplication(this);

            // A false in-memory flag may only mean it was not loaded yet, so the persisted flag is
            // read as well.
            if (!app.preferencesCallMade) {
                app.preferencesCallMade = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE).getBoolean("getPreferencesCallMade", false);
            }

            // The fetch starts only when neither flag marks it done and a user id exists.
            if (!app.preferencesCallMade && UserPrefs.getInstance(getApplication(this)).hasUserId()) {
                AsyncTaskRunner.executeTask(new StringListTask(app, this), new Void[0]);
            }
        }

        // Each newly inflated pager is given the retained adapter.
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View view) {

        // While the soft keyboard is accepting text, a tap only hides it and does not switch tabs;
        // a second tap is needed.
        final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard.isAcceptingText()) {
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // Label ids map to pages 0 to 3 in the same order selectTab and the adapter's
            // findFragment use.
            switch (view.getId()) {

                case R.id.btnProfileTab:
                    // selectTab is called directly because onPageSelected only fires when the page
                    // actually changes.
                    viewPager.setCurrentItem(0);
                    selectTab(0);
                    break;
                case R.id.btnCategoriesTab:
                    viewPager.setCurrentItem(1);
                    selectTab(1);
                    break;
                case R.id.btnDurationTab:
                    viewPager.setCurrentItem(2);
                    selectTab(2);
                    break;
                case R.id.btnIntrestsTab:
                    viewPager.setCurrentItem(3);
                    selectTab(3);
                    break;
            }
        }
    }

    /**
     * Positions outside 0 to 3 change nothing. In each branch the chosen label gets the selector
     * background, red text and its selected icon, while the other three get a white background,
     * dark gray text and unselected icons.
     */
    private void selectTab(int position) {
        if (position == 0) {
            profileTab.setBackgroundResource(R.drawable.preferences_tab_selector);
            categoriesTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            durationTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            interestsTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            profileTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.new_design_red));
            categoriesTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            durationTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            interestsTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            profileTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_activity_selected, 0, 0);
            categoriesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_category_unselected, 0, 0);
            durationTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_duration_unselected, 0, 0);
            interestsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_interest_unselected, 0, 0);
            applyTabPadding();
        } else if (position == 1) {
            profileTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            categoriesTab.setBackgroundResource(R.drawable.preferences_tab_selector);
            durationTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            interestsTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            profileTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            categoriesTab.setTextColor(findActivity(this).getResources().getColor(R.color.new_design_red));
            durationTab.setTextColor(findActivity(this).getResources().getColor(R.color.dark_gray));
            interestsTab.setTextColor(findActivity(this).getResources().getColor(R.color.dark_gray));
            profileTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_activity_unselected, 0, 0);
            categoriesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_category_selected, 0, 0);
            durationTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_duration_unselected, 0, 0);
            interestsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_interest_unselected, 0, 0);
            applyTabPadding();
        } else if (position == 2) {
            profileTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            categoriesTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            durationTab.setBackgroundResource(R.drawable.preferences_tab_selector);
            interestsTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            profileTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            categoriesTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            durationTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.new_design_red));
            interestsTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            profileTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_activity_unselected, 0, 0);
            categoriesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_category_unselected, 0, 0);
            durationTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_duration_selected, 0, 0);
            interestsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_interest_unselected, 0, 0);
            applyTabPadding();
        } else if (position == 3) {
            profileTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            categoriesTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            durationTab.setBackgroundColor(ContextCompat.getColor(findActivity(this), android.R.color.white));
            interestsTab.setBackgroundResource(R.drawable.preferences_tab_selector);
            profileTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            categoriesTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            durationTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.dark_gray));
            interestsTab.setTextColor(ContextCompat.getColor(findActivity(this), R.color.new_design_red));
            profileTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_activity_unselected, 0, 0);
            categoriesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_category_unselected, 0, 0);
            durationTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_duration_unselected, 0, 0);
            interestsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pref_interest_selected, 0, 0);
            applyTabPadding();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager is already on this position, so only the labels change in effect.
        viewPager.setCurrentItem(position);
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * result[0] is expected to be a List<String> of exactly three entries: profiles, categories
     * and durations, in that order. Any other size leaves preferences untouched and the fetch flag
     * unset, so a later fragment instance can try again.
     */
    @Override
    public final void onTaskResult(Object[] result) {
        UserPreferences pref = UserPrefs.getInstance(getApplication(this)).getUserPreferences();
        List<String> valueList = (List<String>) result[0];
        boolean preferencesSaved = false;

        if (valueList.size() == 3) {
            // Profiles and categories are parsed into id lists, while the duration string is kept
            // as it is.
            pref.profileIds = CommonUtils.parseIntList(pref.app, valueList.get(0));
            pref.categoryIds = CommonUtils.parseIntList(pref.app, valueList.get(1));
            pref.durationSetting = valueList.get(2);
            // The raw strings are persisted under the CINE_PREFS file that other code reads;
            // commit writes synchronously before the tabs refresh.
            SharedPreferences sp = pref.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("profiles", valueList.get(0));//String profiles
            editor.putString("categories", valueList.get(1));//String categories
            editor.putString("durations", valueList.get(2));//String durations
            editor.commit();
            preferencesSaved = true;
        }
        if (preferencesSaved) {
            // findFragment returns null for tabs not created yet, and those read preferences
            // themselves when they are created. The casts assume pages 0 and 1 are
            // PreferencesListFragment and page 2 is DurationPreferencesFragment.
            PreferencesListFragment profileFragment = (PreferencesListFragment) pagerAdapter.findFragment(0);
            if (profileFragment != null) {
                profileFragment.refreshItems();
            }
            PreferencesListFragment categoriesFragment = (PreferencesListFragment) pagerAdapter.findFragment(1);
            if (categoriesFragment != null) {
                categoriesFragment.refreshItems();
            }
            DurationPreferencesFragment durationFragment = (DurationPreferencesFragment) pagerAdapter.findFragment(2);

            if (durationFragment != null) {
                durationFragment.populateDurations();
            }

            // Set only after a successful save, so onActivityCreated skips the fetch afterwards.
            getApplication(this).setPreferencesCallMade(true);
        }

    }

    /**
     * Uses the same dimension for top and bottom padding and zero for left and right on all four
     * labels.
     */
    private void applyTabPadding() {
        profileTab.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom));
        categoriesTab.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom));
        durationTab.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom));
        interestsTab.setPadding(0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom), 0, findActivity(this).getResources().getDimensionPixelSize(R.dimen.txt_tab_preferences_fragment_padding_top_bottom));

    }

}
