/*
 * Hosts SelectChannelFragment with the intent's extras as its arguments. It is created only when
 * no fragment has its class-name tag, so a recreated activity keeps the restored one.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.SelectChannelFragment;

public class SelectChannelActivity extends HostActivity {

    private final String TAG = SelectChannelActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SelectChannelFragment preferencesPagerFragment =
                (SelectChannelFragment) findFragmentByTag(
                        SelectChannelFragment.class.getSimpleName());

        if (preferencesPagerFragment == null) {
            preferencesPagerFragment = new SelectChannelFragment();
            // getExtras returns null when the intent carries no extras, and setArguments then
            // receives null.
            preferencesPagerFragment.setArguments(getIntent().getExtras());
            showFragment(preferencesPagerFragment,
                    preferencesPagerFragment.getClass().getSimpleName());
        }
    }
}
