/*
 * Hosts SameUserChannelsFragment with the intent's extras as its arguments, adding it only when no
 * fragment with that tag exists. Only errors from the channels request are reported.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.SameUserChannelsFragment;
import com.solnoto.chillx.premium.R;

public class SameUserChannelsActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.channels));

        if (findFragmentByTag(SameUserChannelsFragment.class.getSimpleName()) == null) {
            SameUserChannelsFragment sameUserChannelsFragment = new SameUserChannelsFragment();
            sameUserChannelsFragment.setArguments(getIntent().getExtras());
            showFragment(sameUserChannelsFragment, SameUserChannelsFragment.class.getSimpleName());
        }
    }

    @Override
    public final void onError(String message) {
        // Matches any message containing /getChannels; all others never reach the base handler.
        if (message.contains("/getChannels")) {
            super.onError(message);
        }
    }
}
