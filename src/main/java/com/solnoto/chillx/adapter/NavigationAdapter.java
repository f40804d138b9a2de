/*
 * Binds the right-hand drawer's NavItem list, one row per item, all of one view type.
 * NavigationViewType holds 1-based row constants: getItemViewType returns a constant minus one,
 * and onCreateViewHolder maps the view type back by searching VALUES. At bind time HostActivity
 * gives each position a row number. That number picks the row's background and text colour, and
 * NavigationRowClickListener passes it on, so taps report it instead of the adapter position.
 */
package com.solnoto.chillx.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.fragment.DrawerFragment2;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.List;

public class NavigationAdapter extends BaseRewardsAdapter<RecyclerView.ViewHolder> {

    /**
     * Row type constants start at 1, and the RecyclerView view type is the constant minus one, so
     * OPTION_ROW_RIGHT is view type 0.
     */
    public static final class NavigationViewType {
        public static final int OPTION_ROW_RIGHT = 1;

        private static final int VALUES[] = {
                OPTION_ROW_RIGHT,
        };

        public static int[] values() {
            // Returns a copy, so callers can't change the table onCreateViewHolder searches.
            return VALUES.clone();
        }

        protected NavigationViewType() {
        }
    }

    public static final String TAG = NavigationAdapter.class.getSimpleName();

    /**
     * Package-private so NavigationRowClickListener can reach the host activity.
     */
    DrawerFragment2 host;

    /**
     * Kept as passed; its size is the row count and each index is the row's position.
     */
    private List<DrawerFragment2.NavItem> items;

    public NavigationAdapter(List<DrawerFragment2.NavItem> items2, DrawerFragment2 host) {
        this.items = items2;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses OPTION_ROW_RIGHT, which is view type 0.
        return NavigationViewType.OPTION_ROW_RIGHT - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int rowType = 0;
        // Example: view type 0 matches OPTION_ROW_RIGHT (1 - 1 = 0), so rowType becomes 1 and the
        // right navigation row layout is inflated.
        for (int v : NavigationViewType.VALUES) {
            if (v - 1 == viewType) {
                rowType = v;
                break;
            }
        }

        View view = null;
        switch (rowType) {
            case NavigationViewType.OPTION_ROW_RIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_option_row_right_navigation, parent, false);
                break;
            default:
                break;
        }
        return new NavigationRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NavigationRowHolder navigationHolder = (NavigationRowHolder) holder;
        final DrawerFragment2.NavItem item = items.get(position);

        // The activity's own number for this drawer position. It sets both the row style below and
        // the value sent on click.
        int rowNumber = ((HostActivity) ActivityUtils.findActivity(host)).getDrawerItemType(position);

        // rows up to 4 use the regular selector, the rest the bottom-section style
        if (rowNumber <= 4) {
            navigationHolder.itemView.setBackgroundResource(R.drawable.nav_options_right_color_selector);
            navigationHolder.rowText.setTextColor(Color.BLACK);
        } else {
            navigationHolder.itemView.setBackgroundResource(R.drawable.rv_item_bottom_option_row_right_navigation);
            navigationHolder.rowText.setTextColor(Color.WHITE);
        }

        navigationHolder.rowText.setText(item.title);
        navigationHolder.rowIcon.setImageDrawable(item.icon);
        // Selection comes from the item's selected flag and is set on every bind, so a recycled
        // view takes the current item's state.
        holder.itemView.setSelected(item.selected);
        // The listener carries rowNumber, so onRightDrawerItemSelected receives the activity's numbering
        // rather than the adapter position.
        holder.itemView.setOnClickListener(new NavigationRowClickListener(NavigationAdapter.this, rowNumber));
    }

    /**
     * Caches the row's text and icon views, looked up once per inflated row.
     */
    public final static class NavigationRowHolder extends RecyclerView.ViewHolder {

        TextView rowText;
        ImageView rowIcon;

        public NavigationRowHolder(View view) {
            super(view);
            rowText = (TextView) view.findViewById(R.id.rowText);
            rowIcon = (ImageView) view.findViewById(R.id.rowIcon);
        }
    }

    public static void noOp() {
    }
}
