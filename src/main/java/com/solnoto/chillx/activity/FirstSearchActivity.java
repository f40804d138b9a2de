/*
 * Shows the trending-search fragment under an open search field and turns the keyboard's search
 * action into a search. onCreate adds the fragment only when none was restored, shows the field,
 * hooks its editor action and hides the logo. onResume hides the search button each time the
 * screen returns.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solnoto.chillx.fragment.SearchFragment2;

/**
 * The first search screen: hosts a SearchFragment2 with the trending searches; the search field
 * starts a search in SearchActivity.
 */
public class FirstSearchActivity extends HostActivity implements TextView.OnEditorActionListener {

    private static final String TAG = FirstSearchActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(SearchFragment2.class.getSimpleName()) == null) {
            SearchFragment2 searchFragment = new SearchFragment2();
            // The launch extras, possibly null, become the fragment's arguments unchanged.
            searchFragment.setArguments(getIntent().getExtras());
            showFragment(searchFragment, searchFragment.getClass().getSimpleName());
        }
        setSearchVisibility(View.VISIBLE);
        // Registering this activity is what routes the keyboard's search key to onEditorAction.
        searchAutoComplete.setOnEditorActionListener(this);
        setToolbarLogoVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after the base onResume on every return, not only on creation.
        hideSearchButton();
    }

    /**
     * The keyboard's search action searches for the typed text and clears the field.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = searchAutoComplete.getText().toString();
            // The text is read before the field is cleared, so the query survives. An empty field
            // still starts a search.
            searchAutoComplete.setText("");
            startSearch(query);
            // true consumes the action, and other actions return false so they keep their default
            // handling.
            return true;
        }
        return false;
    }
}
