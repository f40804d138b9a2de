/*
 * Shows the subscription packs fetched for the device's network operator and starts a
 * carrier-billing purchase. onCreateView builds a three-column grid and wires the clickable views.
 * onActivityCreated and onResume start ItemFetchTask, and its result reaches onTaskResult, which
 * fills the packs list shared with the adapter. Continue builds a SaveOrder URL from the chosen
 * pack and opens it in a dialog WebView run by PaymentWebViewClient. That client calls back into
 * showMessage and paymentDialog. The adapter field is package-visible because
 * SubscriptionSpanSizeLookup reads it to size grid cells.
 */
package com.solnoto.chillx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.adapter.SubscriptionAdapter;
import com.solnoto.chillx.api.ApiRequest;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SubscriptionInfo;
import com.solnoto.chillx.model.SubscriptionItem;
import com.solnoto.chillx.model.Item2;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ItemFetchTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.GridOffsetDecoration;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends BaseFragment implements View.OnClickListener, AlertDialogFragment.DialogListener, ItemsCallback {

    private static final String TAG = SubscriptionFragment.class.getSimpleName();
    /**
     * Holds the whole fetch result: headings, items and payment mode. Continue does nothing while
     * it is null, that is, before the first result arrives.
     */
    public Item2 selectedPack;
    /**
     * Public so both web clients can dismiss it. A new Dialog replaces it on every continue tap
     * that passes the phone-number check.
     */
    public Dialog paymentDialog;
    SubscriptionAdapter adapter;
    private RecyclerView packList;
    private TextView headingView;
    private TextView subheadingView;
    private TextView noItemsView;
    private Button continueButton;
    private TextView refundPolicyView;

    private TextView subscriptionFlowView;

    /**
     * The adapter gets this same list object in onActivityCreated, so items added in onTaskResult
     * appear after notifyDataSetChanged.
     */
    private List<SubscriptionItem> packs = new ArrayList<>();
    private GridOffsetDecoration itemDecoration;
    /**
     * Kept so onResume can tell whether a fetch is still pending or running before it starts
     * another.
     */
    private ItemFetchTask loadTask;
    /**
     * Read on each view creation and passed to ItemFetchTask as its operator argument.
     */
    private String networkOperator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscription, container, false);
        TelephonyManager manager = (TelephonyManager) ActivityUtils.getAppContext(this)
                .getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = manager.getNetworkOperatorName();
        packList = (RecyclerView) v.findViewById(R.id.rvSubscriptionList);
        GridLayoutManager layoutManager = new GridLayoutManager(ActivityUtils.findActivity(this), 3);
        // Left, right and center offsets come from dimension resources and set the gaps around the
        // three columns.
        itemDecoration = new GridOffsetDecoration(
                ActivityUtils.getResources(this).getDimensionPixelSize(R.dimen.sub_decoration_fragment_left),
                ActivityUtils.getResources(this).getDimensionPixelSize(R.dimen.sub_decoration_fragment_right),
                ActivityUtils.getResources(this).getDimensionPixelSize(R.dimen.sub_decoration_fragment_center));
        packList.addItemDecoration(itemDecoration);
        // The lookup reads this fragment's adapter field at layout time, so it always sees the
        // current adapter.
        layoutManager.setSpanSizeLookup(new SubscriptionSpanSizeLookup(this));
        packList.setLayoutManager(layoutManager);
        headingView = (TextView) v.findViewById(R.id.txtHeading);
        subheadingView = (TextView) v.findViewById(R.id.txtSubheading);
        noItemsView = (TextView) v.findViewById(R.id.tvNoItemFound);
        continueButton = (Button) v.findViewById(R.id.btnSubContinue);
        continueButton.setOnClickListener(this);
        refundPolicyView = (TextView) v.findViewById(R.id.txtRefundReturnPolicy);
        refundPolicyView.setOnClickListener(this);
        subscriptionFlowView = (TextView) v.findViewById(R.id.txtSubscriptionFlow);
        subscriptionFlowView.setOnClickListener(this);
        ViewUtils.underline(subscriptionFlowView);
        ViewUtils.underline(refundPolicyView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is null only the first time. If the view is recreated on the same instance,
        // the existing adapter and list are reattached without a new fetch.
        if (adapter == null) {
            // The list is replaced before the adapter is built so both hold the same object.
            packs = new ArrayList<>();
            adapter = new SubscriptionAdapter(this, packs);
            loadPacks();
        }
        packList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries when returning with no packs, but only if no task exists or the last one
        // finished. Example: on the first resume the task from onActivityCreated is still pending
        // or running, so no second fetch starts.
        if (packs.isEmpty() && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadPacks();
        }
    }

    private void loadPacks() {
        ((HostActivity) ActivityUtils.findActivity(this)).showProgress();
        loadTask = new ItemFetchTask(ActivityUtils.getAppContext(this), this, networkOperator);
        AsyncTaskRunner.executeTask(loadTask, new String[0]);
    }


    @Override
    public void onTaskResult(Object[] result) {
        ((HostActivity) ActivityUtils.findActivity(this)).hideProgress();
        // The result must have at least one element. Anything other than an Item2 in slot 0 leaves
        // the screen unchanged, with the progress already hidden.
        if (result[0] instanceof Item2) {
            selectedPack = (Item2) result[0];
            headingView.setText(selectedPack.heading);
            subheadingView.setText(selectedPack.subHeading);
            if (selectedPack.messageOnly) {
                // A message-only result shows a single item with id -1 that carries the message
                // text, in place of packs.
                packs.add(new SubscriptionItem(-1, selectedPack.message, 0, false, "", "", 0));
            } else {
                packs.addAll(selectedPack.subscriptionItems);
                // Three placeholder items built from zero and empty values follow the real packs;
                // how they are drawn is up to SubscriptionAdapter.
                for (int i = 0; i < 3; i++) {
                    packs.add(new SubscriptionItem(0, "0", 0, false, "", "", 0));
                }
            }
            adapter.notifyDataSetChanged();
            // This tests selectedPack.subscriptionItems, not packs. A message-only result with no
            // items therefore also gets the empty state, even though packs holds the message item.
            if (selectedPack.subscriptionItems.size() == 0) {
                noItemsView.setVisibility(View.VISIBLE);
                headingView.setText(R.string.subscription_message_empty);
                UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getAppContext(this));
                // If the in-memory order id is unset, it falls back to the "SubscriberOrderId"
                // preference entry. Any id found switches the continue label to cancel.
                if (userPrefs.subscriberOrderId == null) {
                    userPrefs.subscriberOrderId = userPrefs.prefs.getString("SubscriberOrderId", null);
                }
                if (userPrefs.subscriberOrderId != null) {
                    continueButton.setText(R.string.subscription_button_cancel_subscribe);
                }
                packList.setVisibility(View.GONE);
            } else {
                // Continue is made visible only on this path, when the result has at least one
                // pack.
                setContinueHidden(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubContinue:
                if (selectedPack != null) {
                    SubscriptionItem selectedItem;
                    // A selectedPosition of -1 means nothing is chosen. Otherwise the item comes
                    // from adapter.items, the displayed list, which includes the placeholders.
                    if (adapter.selectedPosition == -1) {
                        selectedItem = null;
                    } else {
                        selectedItem = adapter.items.get(adapter.selectedPosition);
                    }
                    // Only the carrier payment mode is handled here; with any other mode the
                    // continue tap does nothing.
                    if (selectedPack.paymentMode == Item2.PAYMENT_MODE_CARRIER) {
                        if (selectedItem != null) {
                            String userPhoneNumber = UserPrefs.getInstance(ActivityUtils.getAppContext(this)).getMobileNumber();
                            // The literal text "null" counts as no number, so a stored "null"
                            // sends the user to LoginActivity just like a missing one.
                            if (userPhoneNumber != null && !userPhoneNumber.equals("null")) {
                                SubscriptionInfo info = new SubscriptionInfo(ActivityUtils.getAppContext(this), selectedItem, false);
                                // The pack's cost goes into position, which the URL below sends as
                                // both price and pp.
                                info.setPosition(selectedItem.cost);
                                // If the fragment was opened with a "record" MediaItem argument,
                                // that item's file id replaces the pack id in the order.
                                if (getArguments() != null) {
                                    MediaItem mediaRecord = (MediaItem) getArguments().getSerializable("record");
                                    if (mediaRecord != null) {
                                        info.packId = mediaRecord.getFileId();
                                    }
                                }
                                // The URL carries user, pack, phone, price, billing type,
                                // validity, product title and category. The category comes from
                                // casting info.item back to SubscriptionItem.
                                final String URL1 = ApiRequest.orderUrl + "PortalCms/SaveOrder.jsp?userid=" + info.userId + "&cid="
                                        + info.packId + "&MSISDN=" + info.phone + "&price=" + info.position
                                        + "&pp=" + info.position + "&purchaseType=" + info.getBillingType()
                                        + "&subscriptionDays=" + info.getValidityDays() + "&prod_id=" + info.getTitle()
                                        + "&categoryId=" + ((SubscriptionItem) info.item).categoryId;
                                paymentDialog = new Dialog(ActivityUtils.findActivity(this));
                                paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                NetworkUtils.ConnectionType net = NetworkUtils.getConnectionType(ActivityUtils.getAppContext(this));
                                // Order of outcomes: no connection shows the no-internet toast. A
                                // mobile connection opens the payment page. Any other connection
                                // type shows the mobile-only toast.
                                if (NetworkUtils.getConnectionType(ActivityUtils.getAppContext(this)) == NetworkUtils.ConnectionType.NOT_CONNECTED) {
                                    Toast.makeText(ActivityUtils.getAppContext(this), getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
                                } else if (net == NetworkUtils.ConnectionType.MOBILE) {
                                    // Carrier billing only works over the mobile network
                                    paymentDialog.show();
                                    // The content view must be set before the findViewById calls
                                    // on the dialog, because they search its content.
                                    paymentDialog.setContentView(R.layout.alerts_payment_processing);
                                    WebView processingWebView = (WebView) paymentDialog.findViewById(R.id.processingWebView);
                                    ProgressBar progressBar = (ProgressBar) paymentDialog.findViewById(R.id.paymentProgressBar);
                                    processingWebView.loadUrl(URL1);
                                    // JavaScript is enabled for the payment pages, and the client
                                    // attached here turns their result URLs into outcomes.
                                    processingWebView.getSettings().setJavaScriptEnabled(true);
                                    processingWebView.setWebViewClient(new PaymentWebViewClient(this, progressBar));
                                } else {
                                    Toast.makeText(ActivityUtils.getAppContext(this),
                                            getString(R.string.alert_subscription_network_mobile_only),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent(ActivityUtils.findActivity(this), LoginActivity.class);
                                // No purchase starts on this path; the user must come back and tap
                                // continue again after LoginActivity.
                                intent.putExtra("detailsLoginMobileNo", "noMobileNo");
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(ActivityUtils.getAppContext(this),
                                    getString(R.string.subscription_pack_selection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.txtRefundReturnPolicy:
                // Both links open in WebActivity through openWebPage, relative to
                // ApiRequest.portalUrl.
                openWebPage(ApiRequest.portalUrl + "Paytm/CancellationPolicy.html");
                break;
            case R.id.txtSubscriptionFlow:
                openWebPage(ApiRequest.portalUrl + "Paytm/SubscriptionFlow.jpg");
                break;
            default:
                break;
        }
    }

    /**
     * Called by both web clients, so every outcome message also closes the payment dialog. Before
     * any dialog exists, it only shows the toast.
     */
    public final void showMessage(String msg) {
        Toast.makeText(ActivityUtils.getAppContext(this), msg, Toast.LENGTH_LONG).show();
        if (paymentDialog != null) {
            paymentDialog.dismiss();
        }
    }

    @Override
    public void onPositiveDismiss(String requestCode) {

    }

    @Override
    public void onPositiveClick(String requestCode, int optionSelected) {

    }

    @Override
    public void onNegativeDismiss(String requestCode) {
        // Only the "mobileDataCheckDialog" request is handled, and requestCode must not be null.
        // The other dialog callbacks do nothing.
        if (requestCode.equals("mobileDataCheckDialog")) {
            android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("mobileDataCheckDialog");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onNegativeClick(String requestCode, int optionSelected) {

    }

    public final void setContinueHidden(boolean hidden) {
        if (hidden) {
            // GONE removes the button from the layout entirely rather than leaving an empty gap.
            continueButton.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    private void openWebPage(String url) {
        Bundle bundle = new Bundle();
        // WebActivity receives the address under the "url" extra.
        bundle.putString("url", url);
        Intent intent = new Intent(ActivityUtils.findActivity(this), WebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
