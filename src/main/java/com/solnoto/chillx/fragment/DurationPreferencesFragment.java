/*
 * Shows a four-choice duration picker whose radio buttons mirror and update the user's stored
 * duration preference. onCreate reads the tab index, and onCreateView binds the views and sets the
 * title from PreferencesPagerFragment.tabMessages. It then registers the checked listener before
 * calling populateDurations, which builds one InterestItem per Duration value and checks the
 * matching button. Because the listener is already in place, that initial check also runs
 * onCheckedChanged, which swaps the clock image and writes the option back to preferences.
 * PreferencesPagerFragment calls populateDurations again once server preferences arrive.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.getApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoto.chillx.model.InterestItem;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;

public final class DurationPreferencesFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup durationGroup;
    private RadioButton lessThanFiveButton;
    private RadioButton lessThanFifteenButton;
    private RadioButton lessThanOneHourButton;
    private RadioButton moreThanOneHourButton;
    private ImageView clockImage;
    private UserPreferences preferences;
    private ArrayList<InterestItem> durationOptions;
    private int tabTypeId;
    private TextView titleText;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment must be created with an arguments Bundle; a missing key falls back to index
        // 0.
        tabTypeId = getArguments().getInt("preferencesTabTypeId", 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preferences_duration_tab_layout, container, false);
        durationGroup = (RadioGroup) view.findViewById(R.id.rGroup);
        lessThanFiveButton = (RadioButton) view.findViewById(R.id.btnLessThanFive);
        lessThanFifteenButton = (RadioButton) view.findViewById(R.id.btnLessThanFifteen);
        lessThanOneHourButton = (RadioButton) view.findViewById(R.id.btnLessThanOneHour);
        moreThanOneHourButton = (RadioButton) view.findViewById(R.id.btnMoreThanOneHour);
        clockImage = (ImageView) view.findViewById(R.id.ivClock);
        titleText = (TextView) view.findViewById(R.id.txtPreferencesTabsTitle);
        // tabMessages is filled by PreferencesPagerFragment.onCreateView, so the pager fragment
        // must have inflated its view before this tab does.
        titleText.setText(PreferencesPagerFragment.tabMessages.get(tabTypeId));
        durationGroup.setOnCheckedChangeListener(this);
        populateDurations();
        return view;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button maps to a fixed index in durationOptions, which follows the declaration
        // order of Duration values as built in populateDurations.
        switch (checkedId) {
            case R.id.btnLessThanFive:
                clockImage.setImageResource(R.drawable.time1);
                durationOptions.get(0).selected = true;
                preferences.setDuration(durationOptions.get(0));
                break;
            case R.id.btnLessThanFifteen:
                clockImage.setImageResource(R.drawable.time2);
                durationOptions.get(1).selected = true;
                preferences.setDuration(durationOptions.get(1));
                break;
            case R.id.btnLessThanOneHour:
                clockImage.setImageResource(R.drawable.time3);
                durationOptions.get(2).selected = true;
                preferences.setDuration(durationOptions.get(2));
                break;
            case R.id.btnMoreThanOneHour:
                clockImage.setImageResource(R.drawable.time4);
                durationOptions.get(3).selected = true;
                preferences.setDuration(durationOptions.get(3));
                break;
        }
    }

    public final void populateDurations() {
        // Cached so onCheckedChanged can write the chosen option without looking it up again.
        preferences = UserPrefs.getInstance(getApplication(this)).getUserPreferences();
        durationOptions = new ArrayList<>();
        // The stored duration code is compared with each item's id, which is the Duration's code.
        int selectedDuration = UserPrefs.getInstance(getApplication(this)).getUserPreferences().getDuration();
        for (UserPreferences.Duration duration : UserPreferences.Duration.values()) {
            InterestItem item = new InterestItem(duration.code, ActivityUtils.getResources(this).getString(duration.labelResId), duration.iconResId, duration.selectedIconResId);
            // At most one item matches when the codes are distinct; if none matches, every item
            // stays unselected.
            if (item.id == selectedDuration) {
                item.selected = true;
            } else {
                item.selected = false;
            }
            durationOptions.add(item);
        }
        // Requires at least four Duration values, since indices 1 to 3 are read directly. Index 0
        // is the fallback: if the stored code equals the second Duration's code, the
        // less-than-fifteen button is checked; if no item matched, the less-than-five button is
        // checked.
        if (durationOptions.get(1).selected) {
            lessThanFifteenButton.setChecked(true);
        } else if (durationOptions.get(2).selected) {
            lessThanOneHourButton.setChecked(true);
        } else if (durationOptions.get(3).selected) {
            moreThanOneHourButton.setChecked(true);
        }
        else{
            lessThanFiveButton.setChecked(true);
        }
    }

}
