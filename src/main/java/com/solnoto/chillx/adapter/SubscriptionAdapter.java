/*
 * Lists subscription packs with a single selectable highlight, plus an optional trailing
 * "unsubscribe" row that starts cancellation through a WebView dialog. Each item's dayNumber picks
 * how it is drawn: -1 shows the unsubscribe text, 0 keeps the slot but hides it, and any other
 * value is a normal pack card. getItemViewType marks only the last item, and only when its
 * dayNumber is negative, as the unsubscribe type. onCreateViewHolder maps that type back through
 * ViewType to choose the layout. Selection lives in selectedPosition, and every tap rebinds the
 * whole list so only one card looks selected. The unsubscribe tap reads the host fragment's
 * selectedPack and stores the dialog it creates in the fragment's paymentDialog.
 */
package com.solnoto.chillx.adapter;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.api.ApiRequest;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.fragment.CancelSubscriptionWebClient;
import com.solnoto.chillx.fragment.SubscriptionFragment;
import com.solnoto.chillx.model.SubscriptionInfo;
import com.solnoto.chillx.model.SubscriptionItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubscriptionAdapter extends BaseRewardsAdapter {

    private static final String TAG4 = SubscriptionAdapter.class.getSimpleName();
    public List<SubscriptionItem> items;

    SubscriptionFragment fragment;
    /**
     * The index of the highlighted pack card; -1 means none, so every card draws unselected until
     * the first tap.
     */
    public int selectedPosition = -1; // no item selected

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final SubscriptionAdapter.SubscriptionViewHolder subscriptionViewHolder = (SubscriptionAdapter.SubscriptionViewHolder) viewHolder;

        int viewType = getItemViewType(position);

        SubscriptionItem item = items.get(position);
        // The unsubscribe row uses the same holder class; it only fills in the unsubscribe text
        // and skips the card styling below.
        if (item.dayNumber == -1) {
            subscriptionViewHolder.unsubscribeLayout.setVisibility(View.VISIBLE);
            subscriptionViewHolder.unsubscribeText.setText(items.get(position).text);
        } else if (item.dayNumber == 0) {
            // With INVISIBLE the row keeps its space but shows nothing, and no click listener is
            // attached to it.
            subscriptionViewHolder.itemLayout.setVisibility(View.INVISIBLE);
        } else {
            subscriptionViewHolder.itemLayout.setVisibility(View.VISIBLE);

            subscriptionViewHolder.dayNumText.setText(String.valueOf(item.dayNumber));
            subscriptionViewHolder.dayText.setText(item.text);
            subscriptionViewHolder.costText.setText(String.valueOf(item.cost));

            // Checking whether the subscription is new
            if (item.isNew) {
                subscriptionViewHolder.newIcon.setVisibility(View.VISIBLE);
                String newIconUrl = item.iconUrl;
                ImageView newIcon = subscriptionViewHolder.newIcon;

                if (newIconUrl != null && !newIconUrl.isEmpty()) {
                    Picasso.with(ActivityUtils.getApplication(fragment)).load(newIconUrl).into(newIcon, null);
                }
            } else {
                // GONE rather than INVISIBLE, so a recycled holder that last showed a new pack
                // gives the icon's space back.
                subscriptionViewHolder.newIcon.setVisibility(View.GONE);
            }

            final Resources resources = ActivityUtils.findActivity(fragment).getResources();
            // If the item is in unselected state.
            if (selectedPosition != position) {
                subscriptionViewHolder.divider.setVisibility(View.INVISIBLE);
                subscriptionViewHolder.subscriptionDayLayout.setBackground(resources.getDrawable(R.drawable.sub_card));

                subscriptionViewHolder.costLayout.setBackgroundColor(Color.WHITE);
                subscriptionViewHolder.costText.setTextColor(resources.getColor(R.color.subscription_item_blue_text));
                subscriptionViewHolder.rupeeIcon.setImageDrawable(resources.getDrawable(R.drawable.rupee_icon));

            } else {
                // If the item is in selected state.
                subscriptionViewHolder.divider.setVisibility(View.VISIBLE);
                subscriptionViewHolder.subscriptionDayLayout.setBackground(resources.getDrawable(R.drawable.sub_card_selected));

                subscriptionViewHolder.costLayout.setBackgroundColor(resources.getColor(R.color.subscription_item_selected));
                subscriptionViewHolder.costText.setTextColor(Color.WHITE);
                subscriptionViewHolder.rupeeIcon.setImageDrawable(resources.getDrawable(R.drawable.rupee_icon_white));
            }
            subscriptionViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap moves the single selection, and the full refresh rebinds every row.
                    // The previously selected card then draws unselected, and the tapped one draws
                    // selected.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
        // viewType is the type constant minus one, so this matches the trailing unsubscribe row
        // from getItemViewType. Binding it also tells the fragment to show its continue control.
        if (viewType == ViewType.UNSUBSCRIBED_ITEM - 1) {
            fragment.setContinueHidden(false);
            subscriptionViewHolder.unsubscribeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SubscriptionFragment host = fragment;
                    // The order id and product id of the fragment's selectedPack are copied into a
                    // SubscriptionInfo and then joined into the unsubscribe query string on
                    // ApiRequest.unsubscribeUrl.
                    SubscriptionInfo subscriptionInfo = new SubscriptionInfo(ActivityUtils.getApplication(host), null, false);
                    subscriptionInfo.label = host.selectedPack.orderId;
                    subscriptionInfo.code = host.selectedPack.prodId;
                    String unsubscribeUrl = ApiRequest.unsubscribeUrl + "UnSubscribe?&orderid=" + subscriptionInfo.label + "&prod_id=" + subscriptionInfo.code;
                    host.paymentDialog = new Dialog(ActivityUtils.findActivity(host));
                    host.paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    NetworkUtils.ConnectionType connectionType = NetworkUtils.getConnectionType(ActivityUtils.getApplication(host));
                    // With no connection only a toast appears. Mobile data opens the processing
                    // dialog. Any other connection type gets an alert saying unsubscribing needs
                    // mobile data.
                    if (NetworkUtils.getConnectionType(ActivityUtils.getApplication(host)) == NetworkUtils.ConnectionType.NOT_CONNECTED) {
                        Toast.makeText(ActivityUtils.getApplication(host), host.getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
                    } else if (connectionType == NetworkUtils.ConnectionType.MOBILE) {
                        host.paymentDialog.show();
                        // The content view is set before the lookups because findViewById on the
                        // dialog finds nothing until its layout is in place. The WebView and
                        // progress bar are then handed to CancelSubscriptionWebClient together
                        // with the fragment.
                        host.paymentDialog.setContentView(R.layout.alerts_payment_processing);
                        WebView webView = (WebView) host.paymentDialog.findViewById(R.id.processingWebView);
                        ProgressBar progressBar = (ProgressBar) host.paymentDialog.findViewById(R.id.paymentProgressBar);
                        webView.loadUrl(unsubscribeUrl);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new CancelSubscriptionWebClient(host, progressBar));
                    } else {
                        // Unsubscribing works over mobile data only
                        AlertDialogFragment.newInstance(host, host.getResources().getString(R.string.subscription_mobile_data_check_title),
                                host.getResources().getString(R.string.alert_subscription_network_mobile_only), null,
                                host.getResources().getString(R.string.ok), false).show(host.getFragmentManager(), "mobileDataCheckDialog");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        SubscriptionViewHolder viewHolder = null;
        View view;
        // The int from getItemViewType is turned back into a ViewType constant. For example, 1
        // becomes UNSUBSCRIBED_ITEM (2) and 0 becomes SUBSCRIPTION_ITEM (1), while any other value
        // falls to default and returns null.
        switch (ViewType.fromPosition(viewType)) {
            case ViewType.SUBSCRIPTION_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_subscription_item, parent, false);
                viewHolder = new SubscriptionViewHolder(view);
                break;
            case ViewType.UNSUBSCRIBED_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_unsubscribed, parent, false);
                viewHolder = new SubscriptionViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public SubscriptionAdapter(SubscriptionFragment fragment, List<SubscriptionItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with three items where the last has dayNumber -1, positions 0 and 1 return
        // 0 and position 2 returns 1. A negative dayNumber anywhere but the last position still
        // counts as a normal item.
        return (position == (getItemCount() - 1) && items.get(position).dayNumber < 0) ? ViewType.UNSUBSCRIBED_ITEM - 1 : ViewType.SUBSCRIPTION_ITEM - 1;
    }

    public static final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout subscriptionDayLayout;
        private LinearLayout costLayout;
        private TextView dayNumText;
        private TextView dayText;
        private ImageView divider;
        private ImageView rupeeIcon;
        private TextView costText;
        private RelativeLayout itemLayout;
        private ImageView newIcon;
        private LinearLayout unsubscribeLayout;
        private TextView unsubscribeText;
        private Button unsubscribeButton;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);

            subscriptionDayLayout = (RelativeLayout) itemView.findViewById(R.id.rlSubscriptionDayLayout);
            costLayout = (LinearLayout) itemView.findViewById(R.id.llSubscriptionCostLayout);
            dayNumText = (TextView) itemView.findViewById(R.id.txtDayNum);
            dayText = (TextView) itemView.findViewById(R.id.txtDay);
            divider = (ImageView) itemView.findViewById(R.id.ivSubscriptionDivider);
            rupeeIcon = (ImageView) itemView.findViewById(R.id.ivRupeeIcon);
            costText = (TextView) itemView.findViewById(R.id.txtCost);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlSubscriptionItem);
            newIcon = (ImageView) itemView.findViewById(R.id.ivNewIcon);
            unsubscribeLayout = (LinearLayout) itemView.findViewById(R.id.llUnsubscribeLayout);
            unsubscribeText = (TextView) itemView.findViewById(R.id.tvUnsubscribeText);
            unsubscribeButton = (Button) itemView.findViewById(R.id.btnUnsubscribe);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two view-type constants. The value the RecyclerView sees for each is the constant
     * minus one.
     */
    public static final class ViewType {
        public static final int SUBSCRIPTION_ITEM = 1;
        public static final int UNSUBSCRIBED_ITEM = 2;
        private static final int[] TYPES = {SUBSCRIPTION_ITEM, UNSUBSCRIBED_ITEM};

        public static int[] values() {
            // A copy is returned so callers cannot change the shared TYPES array.
            return TYPES.clone();
        }

        public static int fromPosition(int position) {
            for (int viewType : values()) {
                if ((viewType - 1) == position) return viewType;
            }
            // No type matches, so the caller's switch falls to its default branch.
            return 0;
        }

        protected ViewType() {
        }
    }
}
