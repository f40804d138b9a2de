/*
 * Hosts a two-tab pager that shows the Created and Subscribed channel lists. onCreateView builds
 * the tab views and the pager, and onActivityCreated attaches a ChannelPagerAdapter to that pager.
 * Tab styling is kept in step with the pager from both sides: tapping a tab label selects the
 * page, and selecting a page restyles the labels through selectTab. Activity results with request
 * code 2 are handed on to the Created page's fragment, which the adapter registers under the
 * pager's fragment tag.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.ChannelPagerAdapter;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

public class ChannelListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private TextView createdTab;
    private TextView subscribedTab;
    private View createdIndicator;
    private View subscribedIndicator;
    /**
     * The ordinals double as pager positions, Created 0 and Subscribed 1, so selectTab, onClick
     * and onActivityResult all depend on this order.
     */
    public static enum ChannelTab {Created, Subscribed}
    public static final String tag = ChannelListFragment.class.getSimpleName();
    private ChannelPagerAdapter adapter;


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((HostActivity)ActivityUtils.findActivity(this)).setToolbarTitle(ActivityUtils.findActivity(this).getResources().getString(R.string.futage));
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        pager = (ViewPager) view.findViewById(R.id.viewPagerChannelTabs);
        // Swipes reach onPageSelected through this listener, which keeps the tab labels in step
        // with the visible page.
        pager.addOnPageChangeListener(this);
        createdTab = (TextView) view.findViewById(R.id.btnCreatedChannels);
        createdIndicator = view.findViewById(R.id.viewCreatedChannelsSelector);
        createdTab.setOnClickListener(this);
        subscribedTab = (TextView) view.findViewById(R.id.btnSubscribedChannels);
        subscribedIndicator = view.findViewById(R.id.viewSubscribedChannelsSelector);
        subscribedTab.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives a view rebuild, so its child fragments are reused rather than
        // created again.
        if (adapter == null) {
            adapter = new ChannelPagerAdapter(getChildFragmentManager(), pager, this);
        }

        // onCreateView makes a new pager on each rebuild, so the adapter is attached again every
        // time.
        pager.setAdapter(adapter);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnCreatedChannels:
                // The tab is styled directly because setCurrentItem on the page already shown
                // fires no onPageSelected; when the page does change, selectTab runs a second time
                // with the same result.
                selectTab(ChannelTab.Created.ordinal());
                pager.setCurrentItem(ChannelTab.Created.ordinal());
                break;
            case R.id.btnSubscribedChannels:
                selectTab(ChannelTab.Subscribed.ordinal());
                pager.setCurrentItem(ChannelTab.Subscribed.ordinal());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(final int i, final float v, final int i1) {

    }

    @Override
    public void onPageSelected(final int i) {
        selectTab(i);
    }

    /**
     * Gives the chosen tab the channelSelected indicator and bold text in channelSelected, and
     * resets the other tab to the channelNotSelected indicator and normal black text. For example,
     * index 1 maps to Subscribed.
     */
    private void selectTab(final int tabIndex) {
        // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException here, so the default
        // branch below is never reached.
        ChannelTab channelTab = ChannelTab.values()[tabIndex];
        Resources resources = ActivityUtils.findActivity(this).getResources();

        switch (channelTab) {
            case Created:
                createdIndicator.setBackgroundColor(resources.getColor(R.color.channelSelected));
                createdTab.setTypeface(null, Typeface.BOLD);
                createdTab.setTextColor(resources.getColor(R.color.channelSelected));
                subscribedIndicator.setBackgroundColor(resources.getColor(R.color.channelNotSelected));
                subscribedTab.setTypeface(null, Typeface.NORMAL);
                subscribedTab.setTextColor(resources.getColor(R.color.black));
                break;
            case Subscribed:
                createdIndicator.setBackgroundColor(resources.getColor(R.color.channelNotSelected));
                createdTab.setTypeface(null, Typeface.NORMAL);
                createdTab.setTextColor(resources.getColor(R.color.black));
                subscribedIndicator.setBackgroundColor(resources.getColor(R.color.channelSelected));
                subscribedTab.setTypeface(null, Typeface.BOLD);
                subscribedTab.setTextColor(resources.getColor(R.color.channelSelected));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int i) {

    }


    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK stop after the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Position 0 is the Created page, and it forms the last part of the fragment
                    // tag below.
                    int ordinal = ChannelTab.Created.ordinal();
                    // Look up the Created tab's page by the tag the pager adapter gave it
                    ChannelListFragment2 createdFragment = (ChannelListFragment2) adapter.fragmentManager
                            .findFragmentByTag("android:switcher:" + adapter.viewPager.getId() + ":" + ordinal);
                    createdFragment.onActivityResult(requestCode, resultCode, data);
                default:
            }
        }
    }
}
