/*
 * Adds the channel list fragment with the launch extras as its arguments, unless a restored one is
 * found.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.ChannelListFragment;

/**
 * Screen that hosts a ChannelListFragment: the user's created and subscribed channels.
 */
public class MyChannelListActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(ChannelListFragment.class.getSimpleName()) == null) {
            ChannelListFragment channelListFragment = new ChannelListFragment();
            channelListFragment.setArguments(getIntent().getExtras());
            // The tag is the class's simple name, the same one the lookup above uses, so a restore
            // finds it.
            showFragment(channelListFragment, ChannelListFragment.class.getSimpleName());
        }
    }
}
