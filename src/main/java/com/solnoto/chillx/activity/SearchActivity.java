/*
 * Hosts SearchFragment under the toolbar's search field. A query reaches it from the keyboard
 * search action, from a tap on the field's right-hand drawable, or from a picked suggestion; each
 * path clears the field and hides the keyboard. Typing a first letter starts FetchStringListTask,
 * and the list that onTaskResult receives becomes the drop-down suggestions. A callType of 2 hides
 * the field and titles the toolbar from the toolbarName extra.
 */
package com.solnoto.chillx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.SearchFragment;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchStringListTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;

public class SearchActivity extends HostActivity implements ItemsCallback {
    private static final String TAG = SearchActivity.class.getSimpleName();

    private ArrayAdapter suggestionAdapter;
    /**
     * Latest list from onTaskResult; onTextChanged compares its first entry with the typed letter.
     */
    ArrayList<String> suggestions;
    private SearchFragment searchFragment;
    /**
     * Read from the callType extra, 0 when missing; any value but 2 keeps the search field
     * visible.
     */
    public int callType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        callType = getIntent().getIntExtra("callType", 0);

        searchFragment = (SearchFragment) findFragmentByTag(SearchFragment.class.getSimpleName());
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            searchFragment.setArguments(getIntent().getExtras());
            showFragment(searchFragment, searchFragment.getClass().getSimpleName());
        }
        if (callType == 2) {
            setSearchVisibility(View.GONE);
            setToolbarTitle(getIntent().getStringExtra("toolbarName"));
        } else {
            setSearchVisibility(View.VISIBLE);
        }

        searchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handledEvent = false;
                // Only the search IME action is consumed; returning false for others lets the
                // field handle them normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handledEvent = true;
                    // The query runs only when the current fragment is a SearchFragment; otherwise
                    // the action still counts as handled and the text stays.
                    BaseFragment fragment = findFragmentByTag(currentFragmentTag);
                    if (fragment instanceof SearchFragment){
                        ((SearchFragment)fragment).search(searchAutoComplete.getText().toString());
                        searchAutoComplete.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        // This relies on some view having focus, since getCurrentFocus() supplies
                        // the window token.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return handledEvent;
            }
        });

        // a tap on the right-hand drawable starts the search
        searchAutoComplete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handledEvent = false;
                // Only ACTION_UP is checked, so down and move events return false and keep the
                // field's normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable, so a release within
                    // its width of the field's right edge counts as a tap on it. With a right edge
                    // of 1000 and a 60 px drawable, raw X from 940 up qualifies. The field needs a
                    // right drawable here.
                    if (event.getRawX() >= (searchAutoComplete.getRight() -
                            searchAutoComplete.getCompoundDrawables()[2]
                                    .getBounds().width())) {
                        handledEvent = true;
                        BaseFragment fragment = findFragmentByTag(currentFragmentTag);
                        if (fragment instanceof SearchFragment){
                            ((SearchFragment)fragment).search(searchAutoComplete.getText().toString());
                            searchAutoComplete.setText("");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                    .INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                return handledEvent;
            }
        });

        searchAutoComplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only a length of exactly one triggers a fetch. Later characters are filtered by the
            // adapter already set, whose threshold is 1.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // fetch new suggestions unless the current ones start with the typed letter
                if (cs.length() == 1) {
                    String input = cs.toString();
                    boolean clearCache = true;
                    // With no cached list, clearCache stays true and a fetch starts. With a list
                    // starting "Apple", typing "a" matches after lower-casing, so no fetch
                    // happens; typing "b" starts one.
                    if (suggestions != null && !suggestions.isEmpty()) {
                        String first = suggestions.get(0).toLowerCase();
                        boolean valid = first.charAt(0) == input.toLowerCase().charAt(0);
                        clearCache = !valid;
                    }
                    if (clearCache) {
                        AsyncTaskRunner.executeTask(
                                new FetchStringListTask((ChillX) getApplication(),
                                        SearchActivity.this, input), new Void[0]);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        searchAutoComplete
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // The picked suggestion's text is searched, not what was typed.
                        BaseFragment fragment = findFragmentByTag(currentFragmentTag);
                        if (fragment instanceof SearchFragment){
                            ((SearchFragment)fragment).search(parent.getItemAtPosition(position).toString());
                            searchAutoComplete.setText("");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                    .INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                });
        setToolbarLogoVisibility(View.GONE);
    }

    /**
     * Hides the search button when the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSearchButton();
    }

    @Override
    public final void onTaskResult(Object[] obj) {
        // A result whose first element is an ArrayList becomes the suggestions; anything else,
        // including an empty array, goes to HostActivity.
        if (obj.length > 0 && obj[0] instanceof ArrayList) {
            suggestions = (ArrayList<String>) obj[0];
            suggestionAdapter =
                    new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, suggestions);
            // Threshold 1 filters from a single character, and showDropDown opens the list at once
            // without waiting for more typing.
            searchAutoComplete.setThreshold(1);
            searchAutoComplete.setAdapter(suggestionAdapter);
            searchAutoComplete.showDropDown();
        } else {
            super.onTaskResult(obj);
        }
    }

    @Override
    public final void onDone() {
        super.onDone();

        // searchFragment is the one created or restored in onCreate.
        if (searchFragment != null) {
            searchFragment.refresh();
        }
    }

    @Override
    public final void onError(String message) {
        if (message.contains("/V2_10_Get_SearchResults.php?")) {
            super.onError(message);
        }
    }
}
