package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.adapter.ChannelListAdapter2;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchAccountsTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.view.ButteryProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class used to retrieve the list of channels for a user.
 * Each user can have two lists, the one that is retrieved is based on the tab type given to a given fragment.
 * The two lists are the ones for channels the user has subscribed to, and the channels created
 * by the user.
 */
public class ChannelListFragment2 extends BaseFragment implements View.OnClickListener, ItemsCallback {

    public static final String TAG = ChannelListFragment2.class.getSimpleName();

    private LocalBroadcastManager broadcastManager;

    private RecyclerView recyclerView;
    private ChannelListAdapter2 adapter = null;

    private List<Channel> channels = new ArrayList<Channel>();

    // which list this fragment shows: subscribed channels or created channels
    private ChannelListFragment.ChannelTab tabType;

    // Private UI references.
    private LinearLayout noDataLayout;
    private Button goBackButton;

    private ButteryProgressBar progressBar;

    private FetchAccountsTask loadTask;

    public ChannelListFragment2() {
        // Required empty public constructor
    }


    /**
     * This contains the logic for how to deal with various broadcasts
     */
    BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int channelCodeToRemove;

            // Which of these actions arrive depends on the filter built in onCreate, so each tab
            // only ever sees its own cases. An unmatched action leaves the list untouched.
            switch (intent.getAction()) {
                case "channelUpdated":
                    Channel updatedChannel = (Channel) intent.getExtras().getSerializable("channelObj");

                    for (int i = 0; i < channels.size(); i++) {
                        // Channels are matched by id. Only the first match is updated, and if
                        // none matches nothing changes.
                        if (channels.get(i).id == updatedChannel.id) {
                            // found the channel that should update, so update
                            channels.get(i).title = updatedChannel.title;
                            channels.get(i).description = updatedChannel.description;
                            channels.get(i).tags = updatedChannel.tags;
                            channels.get(i).visibility = updatedChannel.visibility;
                            channels.get(i).language = updatedChannel.language;
                            channels.get(i).location = updatedChannel.location;
                            channels.get(i).image = updatedChannel.image;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    break;
                case "channelDeleted":
                    // Update the list accordingly...
                    channelCodeToRemove = intent.getExtras().getInt("channelId");

                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).id == channelCodeToRemove) {
                            // Remove first and then notify the same index, so the adapter's
                            // positions stay in step with the list. The break is needed because
                            // later indices shift after the removal.
                            channels.remove(i);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }

                    break;
                case "channelSubscribed":
                    Channel subscribedChannel = (Channel) intent.getExtras().getSerializable("channelObj");

                    // New channels go at the end, so the inserted position is size - 1. For
                    // example, three channels become four and position 3 is notified.
                    channels.add(subscribedChannel);
                    adapter.notifyItemInserted(channels.size() - 1);
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    break;
                case "channelUnsubscribed":
                    Channel unsubscribedChannel = (Channel) intent.getExtras().getSerializable("channelObj");

                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).id == unsubscribedChannel.id) {
                            // Same remove-then-notify order as for deletes; the break stops the
                            // loop after the indices have shifted.
                            channels.remove(i);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }

                    break;
                case "videoUploaded":
                    // Increment video count...
                    int channelCode = intent.getExtras().getInt("channelId");

                    for (int i = 0; i < channels.size(); i++) {
                        if (channelCode == channels.get(i).id) {
                            // The count is changed in place on the stored Channel, and
                            // notifyItemChanged redraws that row.
                            channels.get(i).videoCount = channels.get(i).videoCount + 1;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    break;
                case "videoDeleted":
                    // Decrement video count...
                    int myChannelCode = intent.getExtras().getInt("channelId");

                    for (int i = 0; i < channels.size(); i++) {
                        if (myChannelCode == channels.get(i).id) {
                            // Nothing here stops the count from going below zero if more deletes
                            // than uploads are broadcast.
                            channels.get(i).videoCount = channels.get(i).videoCount - 1;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    break;

            }
        }
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the tab under this key. Any value other than Subscribed or
        // Created registers an empty filter, so no broadcasts arrive.
        tabType = (ChannelListFragment.ChannelTab) getArguments().getSerializable("selectedChannelTabTypeId");

        broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
        IntentFilter ifilter = new IntentFilter();
        // The Subscribed tab only reacts to subscribe and unsubscribe. The Created tab reacts to
        // edits, deletes and video count changes.
        if (tabType == ChannelListFragment.ChannelTab.Subscribed) {
            ifilter.addAction("channelSubscribed");
            ifilter.addAction("channelUnsubscribed");
        } else if (tabType == ChannelListFragment.ChannelTab.Created) {
            ifilter.addAction("channelUpdated");

            ifilter.addAction("channelDeleted");

            ifilter.addAction("videoDeleted");
            ifilter.addAction("videoUploaded");
        }

        broadcastManager.registerReceiver(channelReceiver, ifilter);

    }



    /**
     * This function sets up the views for this fragment.  It attaches to various interactive elements.
     * @param savedInstanceState
     * @return view
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list_tab, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvChannelsList);

        noDataLayout = (LinearLayout) view.findViewById(R.id.linearNoData);

        goBackButton = (Button) view.findViewById(R.id.btnGoBack);
        goBackButton.setOnClickListener(this);

        TextView oops = (TextView) view.findViewById(R.id.tvOops);
        TextView noDataMsg = (TextView) view.findViewById(R.id.tvNoDataMsg);
        oops.setTextColor(Color.BLACK);
        noDataMsg.setTextColor(Color.BLACK);

        // Set up the LayoutManager and associate it with the RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ButteryProgressBar) view.findViewById(R.id.butteryProgressBarChannelTab);

        return view;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // When the view is recreated, the existing adapter and list are kept and no new fetch
        // starts. loadChannels uses progressBar, so it has to run after onCreateView.
        if (adapter == null) {
            adapter = new ChannelListAdapter2(this, channels, tabType);

            loadChannels();
        }

        // recycler widget has a default animator which takes care of adding and removing items :)
        recyclerView.setAdapter(adapter);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 2 adds a channel, and the intent must carry "channelObj" or a null
        // entry is appended.
        if (requestCode == 2) {
            // add this channel to the list of channels...
            channels.add((Channel)intent.getSerializableExtra("channelObj"));
            adapter.notifyItemInserted(channels.size() - 1);
        }


    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reload only when the list is still empty and no fetch is in flight. This keeps the load
        // started in onActivityCreated from being duplicated on the first resume.
        if (channels.isEmpty() && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadChannels();
        }

    }

    private void loadChannels() {
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new FetchAccountsTask(ActivityUtils.getApplication(this), this, tabType, "0");
        AsyncTaskRunner.executeTask(loadTask);
    }


    /**
     * Take care of handling button clicks
     * @param v    View being responded to
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoBack:
                ActivityUtils.findActivity(this).onBackPressed();
                break;
        }
    }


    @Override
    public final void onTaskResult(Object[] objects) {
        // Results from other tasks sharing this callback are ignored. The second element names the
        // task class and the first holds the channel list.
        if (objects.length > 1 && objects[1].equals(FetchAccountsTask.class.getSimpleName())) {
            List<Channel> channelList = (List<Channel>) objects[0];

            // Results are appended, so channels inserted by broadcasts before the fetch returns
            // stay in the list. An empty result swaps the list for the no-data panel, except in
            // the Created tab, whose list holds the create tile.
            if (!channelList.isEmpty()) {
                channels.addAll(channelList);
                adapter.notifyDataSetChanged();
            } else if (tabType != ChannelListFragment.ChannelTab.Created) {
                // show info any data cannot be loaded..
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }

            progressBar.setVisibility(View.GONE);

        }
    }


    /**
     * Stop listening to the broadcasts registered in onCreate
     */
    @Override
    public final void onDestroy() {

        // This undoes the registration made in onCreate, so the list keeps hearing edits, deletes
        // and uploads made on screens opened on top of it.
        broadcastManager.unregisterReceiver(channelReceiver);

        super.onDestroy();
    }
}
