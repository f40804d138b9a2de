/*
 * Navigation drawer list. It builds one DrawerItem per entry in the title string array, using the
 * icon at the same index in the icon array, and shows the items through ProfileMenuAdapter. Items
 * and adapter are created once per fragment instance and reattached whenever the view is rebuilt.
 * The fragment listens to the ActionManager only between onStart and onStop. onCancel redraws the
 * first row, and setSelectedIndex moves the adapter's highlight and redraws every row.
 */
package com.solnoto.chillx.fragment;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.ProfileMenuAdapter;
import com.solnoto.chillx.callback.ActionListener;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends BaseFragment implements ActionListener {
    private ActionManager userSession;
    private final String tag = DrawerFragment.class.getSimpleName();
    public ProfileMenuAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private List<DrawerItem> items;
    private RelativeLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userSession = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getActionManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_list, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.navRecyclerView);
        this.container = (RelativeLayout) view.findViewById(R.id.rlRecyclerViewContainer);

        // The layout manager is built with the application context rather than the activity.
        this.layoutManager = new LinearLayoutManager(ActivityUtils.getApplication(this));
        this.recyclerView.setLayoutManager(this.layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container.setBackgroundColor(Color.WHITE);

        // items is null only the first time, so a rebuilt view reuses the same items and adapter
        // instead of reloading the menu.
        if (this.items == null) {
            this.items = new ArrayList<DrawerItem>();
            this.loadMenuItems();
            this.adapter = new ProfileMenuAdapter(items, this);
        }
        this.recyclerView.setAdapter(this.adapter);
        ((HostActivity) ActivityUtils.findActivity(this)).updateLeftNavSelection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so callbacks arrive only while the fragment is
        // started.
        this.userSession.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.userSession.removeListener(this);
    }

    private void loadMenuItems() {
        final String[] titles = ActivityUtils.findActivity(this).getResources().getStringArray(R.array.navigation_drawer_item_titles);
        final TypedArray icons = ActivityUtils.findActivity(this).getResources().obtainTypedArray(R.array.navigation_drawer_item_icons_selectors);

        // Titles and icons are paired by index, so both resource arrays must list their entries in
        // the same order.
        for (int i = 0; i < titles.length; i++) {
            DrawerItem item = new DrawerItem(titles[i], icons.getDrawable(i));
            this.items.add(item);
        }

        // The TypedArray is released once every drawable has been read from it.
        icons.recycle();
    }

    /**
     * Needs the adapter, so it works only after onActivityCreated has created it.
     */
    public void setSelectedIndex(int index) {
        this.adapter.selectedPosition = index;
        this.adapter.notifyDataSetChanged();
    }

    public static final class DrawerItem {
        public String title;

        public Drawable icon;

        public boolean selected = false;

        public DrawerItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCancel() {
        // The redraw is posted to the UI thread, where adapter updates must run, and is skipped if
        // the adapter has not been created yet.
        ActivityUtils.findActivity(this).runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null) {
                    adapter.notifyItemChanged(0);
                }
            }
        });
    }
}
