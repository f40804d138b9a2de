/*
 * Shows channels with a bottom bar of sort tabs, keeping a separate ChannelListState per sort
 * order in categoryData and pointing one adapter at the state of the selected tab. Each
 * MapLoadTask fetches one page of ten for every sort order; onTaskResult appends each page to its
 * state and decides from the page size whether the endless scroll listener may ask for another.
 * Subscription toggles come back as ToggleTask results, update each copy of the channel and are
 * broadcast locally; the receiver registered in onActivityCreated applies such broadcasts and
 * video count changes to the cached lists until onDestroyView.
 */
package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnoto.chillx.adapter.ChannelListAdapter;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.MapLoadTask;
import com.solnoto.chillx.tasks.ToggleTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.view.EndlessScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the tabs and the back button; the adapter, category states
 * and page counter live on the fragment instance, so they outlast a rebuilt view.
 */
public class ChannelsListFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = ChannelsListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout noDataLayout;
    /**
     * Most recent load task, null until the first load; its status decides whether onResume may
     * start another load and whether selectCategory shows the empty view.
     */
    private MapLoadTask channelsLoader = null;
    private EndlessScrollListener scrollListener = null;
    private Button goBackButton;
    /**
     * Created once in onActivityCreated and kept when the view is rebuilt, so loaded rows are
     * reattached to the new RecyclerView instead of being fetched again.
     */
    public ChannelListAdapter adapter = null;
    private View bottomBar;
    private TextView featuredTab, newTab, topTab, forYouTab;
    /**
     * Category whose state the adapter shows; onCreateView also uses it to pick the highlighted
     * tab.
     */
    MediaItem.SortOrder currentCategory = MediaItem.SortOrder.Featured;
    /**
     * 1-based page shared by all categories; the scroll listener advances it and loadChannels
     * turns it into a start index.
     */
    int currentPage = 1;
    /**
     * Filled only by onTaskResult, which never adds a ForYou entry; it stays empty until the first
     * page arrives, and onResume and the receiver use that as a not-loaded-yet test.
     */
    Map<MediaItem.SortOrder, ChannelListAdapter.ChannelListState> categoryData = new HashMap<>();
    private LocalBroadcastManager broadcastManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channels_list_layout, container, false);
        this.recyclerView = v.findViewById(R.id.recyclerViewChannelsList);
        this.progressBar = v.findViewById(R.id.progressBarInitial);
        this.noDataLayout = v.findViewById(R.id.linearNoData);
        goBackButton = v.findViewById(R.id.btnGoBack);
        goBackButton.setOnClickListener(this);

        // Tells the RecyclerView that adapter changes do not alter its own size, so it skips a
        // full layout pass on each update.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager, currentPage, 5) {
            @Override
            public void onLoadMore(int nextPage) {
                // A next page of -1 is ignored. Otherwise the page counter moves on, but a request
                // is made only while the current category's state says its last page was full, and
                // without the full-screen progress bar so the list stays visible.
                if (nextPage != -1) {
                    currentPage = nextPage;
                    if (categoryData.get(currentCategory).loading) {
                        loadChannels(false);
                    }
                }
            }

            @Override
            public void onPositionScrolled(int position) {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        bottomBar = v.findViewById(R.id.includeBottombarCategory);
        featuredTab = bottomBar.findViewById(R.id.txtvwFeatured);
        featuredTab.setOnClickListener(this);
        newTab = bottomBar.findViewById(R.id.txtvwNew);
        newTab.setOnClickListener(this);
        topTab = bottomBar.findViewById(R.id.txtvwTop);
        topTab.setOnClickListener(this);
        forYouTab = bottomBar.findViewById(R.id.txtvwForYou);
        forYouTab.setOnClickListener(this);
        // The For You tab is hidden, and its click only changes the highlight.
        forYouTab.setVisibility(View.GONE);
        // Rehighlights the tab of the category kept on the instance, so a rebuilt view shows the
        // same selection.
        switch (currentCategory) {
            case Featured:
                highlightFeatured();
                break;
            case New:
                highlightNew();
                break;
            case Top:
                highlightTop();
                break;
            case ForYou:
                highlightForYou();
                break;
        }
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered before any load, so broadcasts arriving while the first page
        // is in flight are seen, though they are skipped until categoryData has entries.
        broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction("channelSubscribed");
        filter.addAction("channelUnsubscribed");
        filter.addAction("videoUploaded");
        filter.addAction("videoDeleted");
        broadcastManager.registerReceiver(receiver, filter);
        // Only on the first call; later view rebuilds reuse the adapter. It starts on an empty
        // state that is not in categoryData, replaced by the current category's state once the
        // first result arrives.
        if (adapter == null) {
            adapter = new ChannelListAdapter(ChannelsListFragment.this, new ChannelListAdapter.ChannelListState());
            loadChannels(true);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads only if nothing has arrived yet and no load is in flight; a pending or running
        // task is left to finish, so the first page is not requested twice.
        if (categoryData.isEmpty()) {
            if (channelsLoader == null || channelsLoader.getStatus() == AsyncTask.Status.FINISHED) {
                loadChannels(true);
            }
        }
        if (scrollListener != null) {
            scrollListener.reset();
        }
        // Rebinds all rows on each resume, which picks up changes made to the cached channels
        // while the fragment was paused.
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a MapLoadTask for currentPage whose result returns through onTaskResult; with
     * showInitialPb true the list is hidden behind the progress bar. For page 3 the start index is
     * 3 * 10 - 9 = 21.
     */
    private void loadChannels(boolean showInitialPb) {
        if (showInitialPb) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // 1-based index of the first item on the current page of 10
        channelsLoader = new MapLoadTask(ActivityUtils.getApplication(this), this, currentPage * 10 - 9);
        AsyncTaskRunner.executeTask(channelsLoader);
    }

    @Override
    public void onClick(View v) {
        // The ForYou case only repaints the tabs and leaves currentCategory and the list
        // untouched.
        switch (v.getId()) {
            case R.id.txtvwNew: {
                highlightNew();
                selectCategory(MediaItem.SortOrder.New);
                break;
            }
            case R.id.txtvwFeatured: {
                highlightFeatured();
                selectCategory(MediaItem.SortOrder.Featured);
                break;
            }
            case R.id.txtvwForYou: {
                highlightForYou();
                break;
            }
            case R.id.txtvwTop: {
                highlightTop();
                selectCategory(MediaItem.SortOrder.Top);
                break;
            }
            case R.id.btnGoBack: {
                ActivityUtils.findActivity(this).onBackPressed();
                break;
            }
        }
    }

    /**
     * Choosing the already selected category does nothing. The adapter is pointed at that
     * category's state, which is null before the first result. An empty or missing state shows the
     * no-data view only once a load has finished; with no loader yet, or one still pending or
     * running, the list stays visible to await the result.
     */
    private void selectCategory(MediaItem.SortOrder category) {
        if (currentCategory != category) {
            currentCategory = category;
            ChannelListAdapter.ChannelListState state = categoryData.get(currentCategory);
            adapter.setState(state);
            adapter.notifyDataSetChanged();
            if (state == null || state.channels.isEmpty()) {
                if (channelsLoader != null && channelsLoader.getStatus() == AsyncTask.Status.FINISHED) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each highlight method paints its own tab with the yellow color, yellow icon and vertical
     * padding, and sets the other three to white text and white icons; the padding is set only on
     * the chosen tab.
     */
    private void highlightFeatured() {
        featuredTab.setTextColor(ContextCompat.getColor(ActivityUtils.getApplication(this), R.color.bottom_bar_yellow_text));
        featuredTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
        newTab.setTextColor(Color.WHITE);
        topTab.setTextColor(Color.WHITE);
        forYouTab.setTextColor(Color.WHITE);
        featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured, 0, 0);
        newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
        topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
        forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
    }

    private void highlightNew() {
        featuredTab.setTextColor(Color.WHITE);
        newTab.setTextColor(ContextCompat.getColor(ActivityUtils.getApplication(this), R.color.bottom_bar_yellow_text));
        newTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
        topTab.setTextColor(Color.WHITE);
        forYouTab.setTextColor(Color.WHITE);
        featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
        newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_y, 0, 0);
        topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
        forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
    }

    private void highlightTop() {
        featuredTab.setTextColor(Color.WHITE);
        newTab.setTextColor(Color.WHITE);
        topTab.setTextColor(ContextCompat.getColor(ActivityUtils.getApplication(this), R.color.bottom_bar_yellow_text));
        topTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
        forYouTab.setTextColor(Color.WHITE);
        featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
        newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
        topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_y, 0, 0);
        forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_w, 0, 0);
    }

    private void highlightForYou() {
        featuredTab.setTextColor(Color.WHITE);
        newTab.setTextColor(Color.WHITE);
        topTab.setTextColor(Color.WHITE);
        forYouTab.setTextColor(ContextCompat.getColor(ActivityUtils.getApplication(this), R.color.bottom_bar_yellow_text));
        forYouTab.setPadding(0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top));
        featuredTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.featured_w, 0, 0);
        newTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.new_w, 0, 0);
        topTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.top_w, 0, 0);
        forYouTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.foryou_y, 0, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onTaskResult(Object[] data) {
        super.onTaskResult(data);
        // data[0] carries the payload and data[1] the simple name of the task that produced it,
        // which picks the branch; shorter arrays and other task names pass through after the base
        // class has seen them.
        if (data.length > 1 && data[1].equals(MapLoadTask.class.getSimpleName())) {
            progressBar.setVisibility(View.GONE);
            // Expects a list for every sort order except ForYou.
            Map<MediaItem.SortOrder, List<Channel>> results = (Map<MediaItem.SortOrder, List<Channel>>) data[0];
            if (!results.isEmpty()) {
                // Every category gets this page appended, so one load pages all of them together,
                // not only the selected one.
                for (MediaItem.SortOrder sortOrder : MediaItem.SortOrder.values()) {
                    if (sortOrder != MediaItem.SortOrder.ForYou) {
                        ChannelListAdapter.ChannelListState state = categoryData.get(sortOrder);
                        if (state == null) {
                            state = new ChannelListAdapter.ChannelListState();
                            categoryData.put(sortOrder, state);
                        }
                        // A page shorter than ten means the category has no more rows, so the
                        // scroll listener stops asking: 7 rows set loading to false, while exactly
                        // 10 keep it true and the next scroll fetches the page starting at 11.
                        if (results.get(sortOrder).size() < 10) {
                            state.loading = false;
                        } else {
                            state.loading = true;
                        }
                        state.channels.addAll(results.get(sortOrder));
                    }
                }
                // Replaces the placeholder state from onActivityCreated with the current
                // category's state on the first result.
                adapter.setState(categoryData.get(currentCategory));
                adapter.notifyDataSetChanged();
            }
            // Runs for an empty map too, so a first load that returns nothing shows the no-data
            // view.
            ChannelListAdapter.ChannelListState state = categoryData.get(currentCategory);
            if (state == null || state.channels.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (data.length > 1 && data[1].equals(ToggleTask.class.getSimpleName())) {
            // The returned channel already holds its new subscribed flag, so the count moves by
            // one in that direction: 41 subscribers and now subscribed gives 42 and a
            // channelSubscribed broadcast.
            Channel channel = (Channel) data[0];
            // Boxing makes the call remove the id by value; on a List an int argument would select
            // remove(int index) instead.
            adapter.subscribedIds.remove(Integer.valueOf(channel.id));
            int count = channel.subscribers;
            Intent intent = new Intent();
            if (channel.subscribed) {
                count++;
                intent.setAction("channelSubscribed");
            } else {
                count--;
                intent.setAction("channelUnsubscribed");
            }
            channel.subscribers = count;
            // Copies the new flag and count onto each entry with this id in every non-ForYou list,
            // since one channel can appear under several categories.
            for (MediaItem.SortOrder sortOrder : MediaItem.SortOrder.values()) {
                if (sortOrder != MediaItem.SortOrder.ForYou) {
                    List<Channel> data2 = categoryData.get(sortOrder).channels;
                    for (Channel listChannel : data2) {
                        if (listChannel.id == channel.id) {
                            listChannel.subscribed = channel.subscribed;
                            listChannel.subscribers = count;
                        }
                    }
                }
            }
            // The channel travels as a Serializable extra under channelObj; LocalBroadcastManager
            // also delivers it to this fragment's own receiver, which notifies the changed rows,
            // as this branch does not.
            Bundle extras = new Bundle();
            extras.putSerializable("channelObj", channel);
            intent.putExtras(extras);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public final void onDestroyView() {
        // Registration happens in onActivityCreated, so broadcasts reach this fragment until its
        // view goes, also while a channel page opened from it is in front.
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Keeps the cached lists in step with changes made elsewhere in the app and with this
     * fragment's own subscription broadcasts.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Before the first result there is no list to patch.
            if (!categoryData.isEmpty()) {
                switch (intent.getAction()) {
                    case "channelSubscribed":
                    case "channelUnsubscribed": {
                        Bundle extras = intent.getExtras();
                        Channel channel = (Channel) extras.getSerializable("channelObj");
                        // Only the first entry with a matching id in each category is updated,
                        // then the row at that position in the category's list is notified.
                        for (MediaItem.SortOrder category : MediaItem.SortOrder.values()) {
                            if (category != MediaItem.SortOrder.ForYou) {
                                List<Channel> data = categoryData.get(category).channels;
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i).id == channel.id) {
                                        Channel listChannel = data.get(i);
                                        listChannel.subscribers = channel.subscribers;
                                        listChannel.subscribed = channel.subscribed;
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case "videoUploaded": {
                        Bundle extras = intent.getExtras();
                        // Video changes carry just the channel id as an int extra; the first match
                        // in each category gets its videoCount raised by one.
                        int channelId = extras.getInt("channelId");
                        for (MediaItem.SortOrder category : MediaItem.SortOrder.values()) {
                            if (category != MediaItem.SortOrder.ForYou) {
                                List<Channel> data = categoryData.get(category).channels;
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i).id == channelId) {
                                        data.get(i).videoCount++;
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case "videoDeleted": {
                        Bundle extras = intent.getExtras();
                        // Mirror of videoUploaded: the videoCount of the first match per category
                        // drops by one.
                        int channelId = extras.getInt("channelId");
                        for (MediaItem.SortOrder category : MediaItem.SortOrder.values()) {
                            if (category != MediaItem.SortOrder.ForYou) {
                                List<Channel> data = categoryData.get(category).channels;
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i).id == channelId) {
                                        data.get(i).videoCount--;
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    };
}
