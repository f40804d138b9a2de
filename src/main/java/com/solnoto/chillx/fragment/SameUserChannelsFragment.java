/*
 * Shows a vertical list of the channels that a fetch task loads for the channel id passed in the
 * fragment arguments, and updates subscriber counts when a subscription toggle finishes.
 * onCreateView must run first, because it reads that id and binds the views that onActivityCreated
 * and onTaskResult use. The fetch starts once, and its result is appended to the list that the
 * adapter shares with this fragment.
 */
package com.solnoto.chillx.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solnoto.chillx.adapter.ChannelAdapter;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchAccountsTask;
import com.solnoto.chillx.tasks.ToggleTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class SameUserChannelsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ChannelsListFragment.class.getSimpleName();

    private String sameUserChannelId;

    private ProgressBar progressBar;
    private LinearLayout noDataView;
    private ChannelAdapter adapter = null;
    private List<Channel> channels = new ArrayList<Channel>();
    private RecyclerView channelsList;
    private LocalBroadcastManager broadcastManager;

    private FetchAccountsTask loadTask;
    private Button goBackButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_same_user_channels_list_layout, container, false);

        Bundle array = getArguments();
        // The arguments must be present and should hold this key; a missing key yields null, which
        // is then passed to the fetch task.
        sameUserChannelId = array.getString("sameUserChannelId");

        channelsList = (RecyclerView) rootView.findViewById(R.id.recyclerViewChannelsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        channelsList.setLayoutManager(layoutManager);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarInitial);
        noDataView = (LinearLayout)rootView.findViewById(R.id.linearNoData);
        goBackButton = (Button)rootView.findViewById(R.id.btnGoBack);
        goBackButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));

        IntentFilter filter = new IntentFilter();
        filter.addAction("channelSubscribed");
        filter.addAction("channelUnsubscribed");
        filter.addAction("videoUploaded");
        filter.addAction("videoDeleted");

        // The adapter is created only on the first pass. If the view is rebuilt while this
        // instance lives on, the existing adapter and loaded channels are reused without fetching
        // again.
        if (adapter == null) {
            adapter = new ChannelAdapter(this, channels);

            progressBar.setVisibility(View.VISIBLE);
            loadTask = new FetchAccountsTask(ActivityUtils.getApplication(this), this, ChannelListFragment.ChannelTab.Created, sameUserChannelId);
            AsyncTaskRunner.executeTask(loadTask, new Void[0]);
        }

        // The RecyclerView is new after every onCreateView, so the adapter is attached on each
        // pass.
        channelsList.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }


    @Override
    public final void onTaskResult(Object[] params) {
        super.onTaskResult(params);
        // A saved subscription moves the count toward the new state, and the rebind shows it.
        if (params[1].equals(ToggleTask.class.getSimpleName())) {
            Channel channel = (Channel) params[0];
            // For example, 10 subscribers become 11 when subscribed is now true, and 9 when it is
            // false.
            channel.subscribers += channel.subscribed ? 1 : -1;
            adapter.notifyDataSetChanged();
            return;
        }
        // Any result not tagged as a toggle is treated as the initial load, so the spinner shown
        // before the fetch is hidden here.
        progressBar.setVisibility(View.GONE);

        // Items are appended rather than replaced, so the list relies on being filled only once by
        // the single guarded fetch.
        List<Channel> channelList = (List<Channel>)params[0];
        channels.addAll(channelList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
    }
}
