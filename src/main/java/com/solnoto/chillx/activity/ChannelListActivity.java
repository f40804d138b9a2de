/*
 * Shows the channel list fragment under a fixed toolbar title and passes the launch extras to it
 * as arguments. The fragment is created only when no fragment with its tag exists after a restore.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.ChannelsListFragment;
import com.solnoto.chillx.premium.R;

public class ChannelListActivity extends HostActivity {

    @SuppressWarnings("unused")
    private static final String TAG = ChannelListActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.futage));
        if (findFragmentByTag(ChannelsListFragment.class.getSimpleName()) == null) {
            ChannelsListFragment fragment = new ChannelsListFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, ChannelsListFragment.class.getSimpleName());
        }
    }

    @Override
    public final void onError(final String urlRequested) {
        // Only failures of the channel-tabs request reach HostActivity's error handling. Other
        // failed URLs are dropped here.
        if (urlRequested.contains("/getChannelTabs")) {
            super.onError(urlRequested);
        }
    }
}
