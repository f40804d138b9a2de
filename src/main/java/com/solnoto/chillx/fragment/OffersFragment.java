/*
 * Shows a single-column list of offers that is fetched in the background with ListLoadTask2 and
 * delivered back through onTaskResult. The adapter and the offers list outlive view recreation, so
 * a load starts only while the list is empty and no task is pending or running. The host
 * activity's progress indicator is shown when a load starts and hidden when results arrive or the
 * load is cancelled in onPause.
 */
package com.solnoto.chillx.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.OffersAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Offer;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ListLoadTask2;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.view.ListSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class OffersFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {

    public static final String TAG = OffersFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private OffersAdapter adapter = null;

    private List<Offer> offers = new ArrayList<Offer>();

    /**
     * Null until the first load and again after onPause; refresh reads it to avoid starting a
     * second load while one is pending or running.
     */
    private ListLoadTask2 loadTask;

    // Private UI references.
    private LinearLayout noDataLayout;
    private Button goBackButton;



    /**
     * This function sets up the views for this fragment.  It attaches to various interactive elements.
     * @param savedInstanceState
     * @return view
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvOffersTabList);

        noDataLayout = (LinearLayout) view.findViewById(R.id.linearNoData);

        goBackButton = (Button) view.findViewById(R.id.btnGoBack);
        goBackButton.setOnClickListener(this);

        // A span count of 1 lays the offers out one per row.
        GridLayoutManager layoutManager = new GridLayoutManager(ActivityUtils.findActivity(this), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // Pixel sizes read from dimension resources, passed to the spacing decoration below.
        int s = ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_side);
        int u = ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_up);
        int d = ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_down);
        int marginUpDown = ActivityUtils.findActivity(this).getResources().getDimensionPixelSize(R.dimen.profile_item_margin_top_bottom);

        ListSpacingDecoration decoration = new ListSpacingDecoration(s, u,
                s, d,
                u, d);

        recyclerView.addItemDecoration(decoration);

        return view;
    }




    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The adapter is built once per fragment instance, so a recreated view reuses the loaded
        // offers and does not fetch them again.
        if (adapter == null) {
            adapter = new OffersAdapter(this, offers);
            startLoading();
        }

        // recycler widget has a default animator which takes care of adding and removing items :)
        recyclerView.setAdapter(adapter);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Right after onActivityCreated starts a load, the task is not FINISHED, so this call
        // starts nothing new.
        refresh();
    }


    @Override
    public final void onPause() {
        // cancel(false) does not interrupt the worker thread, and the progress indicator is hidden
        // here because the cancelled task may never deliver the result that would hide it.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
            ((HostActivity) ActivityUtils.findActivity(this)).hideProgress();
        }
        // Clearing the task lets the next onResume start a fresh load if the list is still empty.
        loadTask = null;
        super.onPause();
    }


    public final void refresh() {

        // For example, after a fetch that returned no offers, the list is empty and the task is
        // FINISHED, so each call retries the load.
        if (offers.isEmpty() && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            startLoading();
        }

    }

    private void startLoading() {
        ((HostActivity) ActivityUtils.findActivity(this)).showProgress();

        loadTask = new ListLoadTask2(ActivityUtils.getApplication(this), this);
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

        ((HostActivity) ActivityUtils.findActivity(this)).hideProgress();

        // Results are appended, not substituted, which only works because a load runs only while
        // the list is empty.
        offers.addAll((List<Offer>) objects[0]);

        // Only the no-data panel is toggled; the list itself stays visible, so an empty fetch
        // shows the panel over an empty list.
        if (offers.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }



}
