/*
 * Shows the navigation drawer as a vertical RecyclerView list whose items and adapter come from
 * the host activity and are kept for the fragment's lifetime. onCreate fetches the shared user
 * session, onCreateView builds the list, and onActivityCreated attaches the adapter and asks the
 * host to update its selection. Between onStart and onStop the fragment sits in the session's
 * listener list. Each refresh rewrites the last item's title to logout or login, depending on the
 * session.
 */
package com.solnoto.chillx.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.NavigationAdapter;
import com.solnoto.chillx.callback.RefreshListener;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.List;

/**
 * Drawer list fragment. It is a session listener only between onStart() and onStop(), so login changes reach
 * onRefresh only in that window.
 */
public class DrawerFragment2 extends BaseFragment implements RefreshListener {
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    private List<NavItem> navItems;
    private NavigationAdapter adapter;
    private UserPrefs userSession;
    private final String TAG = DrawerFragment2.class.getSimpleName();

    private RelativeLayout container;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater,
                                   ViewGroup viewGroup,
                                   Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_drawer_list,
                viewGroup,
                false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.navRecyclerView);
        this.container = (RelativeLayout) view.findViewById(R.id.rlRecyclerViewContainer);
        // Item changes never resize the RecyclerView itself, which lets it skip a full layout pass
        // on each notify.
        this.recyclerView.setHasFixedSize(true);

        this.layoutManager = new LinearLayoutManager(ActivityUtils.getApplication(this));
        this.recyclerView.setLayoutManager(this.layoutManager);

        return view;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.userSession = UserPrefs.getInstance(ActivityUtils.getApplication(this));
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // From Lollipop on, the container is pushed down by the toolbar height; the new parameters
        // are LinearLayout ones, so they fit only a LinearLayout parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, ActivityUtils.getResources(this).getDimensionPixelSize(R.dimen.tool_bar_height), 0, 0);
            container.setLayoutParams(layoutParams);
        }
        // Items and adapter are created only once per fragment instance; when the view is rebuilt,
        // the same adapter, with its items' titles and selection flags, is reattached to the new
        // RecyclerView.
        if ((this.navItems == null)) {
            this.navItems = ((HostActivity) ActivityUtils.findActivity(this)).getDrawerItems();
            this.adapter = new NavigationAdapter(this.navItems, this);
        }
        this.recyclerView.setAdapter(this.adapter);
        ((HostActivity) ActivityUtils.findActivity(this)).updateRightNavSelection();
    }

    /**
     * Rebinds every row; adapter is set only in onActivityCreated, so calling this earlier throws
     * a NullPointerException.
     */
    public final void refreshNavigation() {
        NavigationAdapter.noOp();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onRefresh() {
        // The work is posted to the UI thread, so the caller's thread does not matter;
        // RecyclerView adapters must be updated there.
        ActivityUtils.findActivity(this).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The adapter is null until onActivityCreated() has run, so an earlier refresh is skipped.
                if (adapter != null) {
                    // the last drawer item switches between login and logout
                    DrawerFragment2.NavItem navItem = DrawerFragment2.this.navItems.get(DrawerFragment2.this.navItems.size() - 1);
                    // The login state is read when the posted task runs, not when onRefresh was
                    // called.
                    navItem.title = (DrawerFragment2.this.userSession.isLoggedIn()) ?
                            DrawerFragment2.this.getResources().getString(R.string.navigation_drawer_right_item_logout) :
                            DrawerFragment2.this.getResources().getString(R.string.login);
                    DrawerFragment2.this.adapter.notifyItemChanged(7);
                }
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering here and removing in onStop keeps the fragment out of the listener list
        // while stopped; the immediate onRefresh picks up any login change missed in the meantime.
        this.userSession.listeners.add(this);
        this.onRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.userSession.listeners.remove(this);
    }

    /**
     * Mutable row model: onRefresh rewrites title in place, and selected starts false for every
     * new item.
     */
    public final static class NavItem {
        public boolean selected = false;
        public String title;
        public Drawable icon;

        public NavItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }
    }
}
