/*
 * Builds the interests preference tab, where a radio group swaps a child container between an
 * explore list and a grid of the user's interests, and a search box filters whichever child is
 * attached. onCreate reads the tab type, and onCreateView wires every view and listener and then
 * checks the explore button, which fires onCheckedChanged and loads the first child. The text
 * watcher reaches straight into the child fragment's source list, exploreItems and adapter, so
 * those must be ready before the user types. A global layout listener guesses whether the keyboard
 * is open and moves focus to match. selectTab only recolours the two text tabs.
 */
package com.solnoto.chillx.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.ButteryProgressBar;

public class InterestsTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = InterestsTabFragment.class.getSimpleName();
    private View rootView;
    private RadioGroup tabGroup;
    /**
     * Key into PreferencesPagerFragment.tabMessages for the title; stays 0 when there are no
     * arguments or the key is absent.
     */
    private int tabType;
    private RadioButton exploreTab;
    private RadioButton selectedTab;
    private EditText searchField;
    private TextView selectedTabView;
    private TextView exploreTabView;
    private TextView titleView;
    private LinearLayout mainLayout;
    private LinearLayout progressContainer;
    private ButteryProgressBar progressBar;
    private ImageView searchIcon;
    /**
     * Each radio check creates a fresh child and stores it here, so these fields hold the most
     * recently created explore and grid fragments for the text watcher.
     */
    InterestsExploreFragment exploreFragment;
    InterestsGridFragment selectedFragment;
    private ChillX chillX;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);

    }

    public static void reset() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // The text tabs map selected to index 1 and explore to index 0, the same indexes that
        // onPageSelected passes to selectTab.
        switch (v.getId()) {

            case R.id.btnInterestsSelectedTab:
                selectTab(1);
                break;

            case R.id.btnInterestsExploreTab:
                selectTab(0);
                break;

            case R.id.imgSearch:
                searchField.setVisibility(View.VISIBLE);
                // The field is focused first because showSoftInput opens the keyboard for the view
                // that has focus.
                searchField.requestFocus();
                InputMethodManager search = (InputMethodManager) ActivityUtils.findActivity(this).getSystemService(Context.INPUT_METHOD_SERVICE);
                search.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                break;

            case R.id.linearMain:
                // Tapping the main layout hides the keyboard through the search field's window
                // token, with no extra flags.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Each branch swaps the two buttons' text colours, moves the trailing icon to the checked
        // button, and replaces the container with a new child. Every switch is also recorded on
        // the child back stack.
        switch (checkedId) {

            case R.id.rbtnExplore:
                exploreTab.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.black));
                selectedTab.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.white));
                Drawable img = ContextCompat.getDrawable(getActivity(),R.drawable.explore_tab_icon);
                exploreTab.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                selectedTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                exploreFragment = new InterestsExploreFragment();
                // The tag is the class's simple name, so the current child can be found by that
                // name.
                transaction.replace(R.id.interestContainer, exploreFragment, exploreFragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.rbtnSelected:
                exploreTab.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.white));
                selectedTab.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.black));
                Drawable image2 = ContextCompat.getDrawable(getActivity(), R.drawable.selected_tab_icon);
                exploreTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                selectedTab.setCompoundDrawablesWithIntrinsicBounds(null, null, image2, null);
                android.support.v4.app.FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
                selectedFragment = new InterestsGridFragment();
                transaction2.replace(R.id.interestContainer, selectedFragment, selectedFragment.getClass().getSimpleName());
                transaction2.addToBackStack(null);
                transaction2.commit();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();

        // Without arguments, tabType keeps its default of 0.
        if (args != null) {
            tabType = args.getInt("preferencesTabTypeId", 0);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_preferences_interests_tab,
                container, false);
        titleView = (TextView) rootView.findViewById(R.id.txtPreferencesTabsTitle);

        // tabType must be a valid key in tabMessages, or the title lookup has nothing to show.
        titleView.setText(PreferencesPagerFragment.tabMessages.get(tabType));
        chillX =  ActivityUtils.getApplication(this);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.linearMain);
        mainLayout.setOnClickListener(this);
        selectedTabView = (TextView) rootView.findViewById(R.id.btnInterestsSelectedTab);
        selectedTabView.setOnClickListener(this);
        exploreTabView = (TextView) rootView.findViewById(R.id.btnInterestsExploreTab);
        exploreTabView.setOnClickListener(this);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.linearProgressBarInterest);
        progressBar = (ButteryProgressBar) rootView.findViewById(R.id.butteryProgressInterest);
        // Replaces the XML layout params: the width fills the parent and the height is fixed at
        // 2500 pixels.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2500));

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rGroupTab);
        // The listener is attached before setChecked at the end of this method, so that first
        // check runs onCheckedChanged and adds the explore child.
        tabGroup.setOnCheckedChangeListener(this);
        exploreTab = (RadioButton) rootView.findViewById(R.id.rbtnExplore);
        exploreTab.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        selectedTab = (RadioButton) rootView.findViewById(R.id.rbtnSelected);
        selectedTab.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        searchField = (EditText) rootView.findViewById(R.id.edttxtSearchKeyword);
        searchField.setHintTextColor(getResources().getColor(R.color.light_gray));
        searchIcon = (ImageView) rootView.findViewById(R.id.imgSearch);
        searchIcon.setOnClickListener(this);

        // The search field is hidden unless the stored language code, trimmed, equals the English
        // code. The search icon keeps its click listener, so onClick can still make the field
        // visible.
        if(!UserPrefs.getInstance(ActivityUtils.getApplication(this)).settings.getLanguage().toString().trim().equals(LanguageFragment.Language.English.code)){
            searchField.setVisibility(View.GONE);
        }

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and is consumed. Any other action
                // returns false, so the default handling still runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager search = (InputMethodManager) ActivityUtils.findActivity(InterestsTabFragment.this).getSystemService(Context.INPUT_METHOD_SERVICE);
                    search.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Matching is a case-insensitive substring test on each label. For example, typing
                // "ART" keeps "Art" and "Smart home", because both lowercased labels contain
                // "art".
                String text = String.valueOf(charSequence);


                // Both child fields can be non-null after the tabs have been switched. isAdded
                // picks the child that is currently in the container, and explore is checked
                // first.
                if (exploreFragment != null &&exploreFragment.isAdded()) {
                    InterestsExploreFragment fg = exploreFragment;
                    // exploreItems is cleared and rebuilt from the full interests list on every
                    // change, so deleting characters widens the results again. Empty text restores
                    // every item.
                    fg.exploreItems.clear();
                    if (!text.equals("")) {

                        for (int x = 0; x < fg.interests.size(); x++) {

                            SortableEntry interest = fg.interests.get(x);
                            if (interest.label.toLowerCase().contains(text.toLowerCase())) {

                                fg.exploreItems.add(interest);
                            }
                        }

                    } else {

                        fg.exploreItems.addAll(fg.interests);
                    }
                    // The child's adapter is notified only after its list has been fully rebuilt.
                    fg.adapter.notifyDataSetChanged();
                } else if (selectedFragment != null && selectedFragment.isAdded()) {

                    // The grid child filters its profileInterests list the same way.
                    InterestsGridFragment fg = selectedFragment;
                    fg.exploreItems.clear();
                    if (!text.equals("")) {

                        for (int x = 0; x < fg.profileInterests.size(); x++) {
                            SortableEntry interest = fg.profileInterests.get(x);
                            if (interest.label.toLowerCase().contains(text.toLowerCase())) {
                                fg.exploreItems.add(interest);
                            }
                        }

                    } else {
                        fg.exploreItems.addAll(fg.profileInterests);
                    }
                    fg.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Starts on the explore tab. Because this goes through the listener, it also records the
        // first child transaction on the back stack.
        exploreTab.setChecked(true);

        final View mainView = rootView.findViewById(R.id.linearMain);
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A large gap between root and content height means the soft keyboard is shown.
                int heightDiff = mainView.getRootView().getHeight() - mainView.getHeight();
                // For example, with a root 1920 px tall and the main layout 1100 px, the
                // difference of 820 exceeds 480, so the field takes focus. Smaller gaps clear its
                // focus. This check runs on every layout pass.
                if (heightDiff > mainView.getRootView().getHeight() / 4) {
                    searchField.requestFocus();
                } else {
                    searchField.clearFocus();
                }
            }
        });

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE, and works only after onCreateView has set
     * progressContainer.
     */
    public final void setProgressVisibility(int flag){

        progressContainer.setVisibility(flag);
    }

    private void selectTab(int index) {

        // Indexes other than 0 and 1 leave both backgrounds unchanged.
        if(index==0){

            exploreTabView.setBackgroundColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.selected_item_color));
            selectedTabView.setBackgroundColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.dark_gray));
        }
        else if(index==1){

            exploreTabView.setBackgroundColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.dark_gray));
            selectedTabView.setBackgroundColor(ActivityUtils.findActivity(this).getResources().getColor(R.color.selected_item_color));
        }
    }
}
