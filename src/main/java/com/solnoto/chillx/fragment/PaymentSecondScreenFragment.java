/*
 * Runs the second step of buying a media item: it shows the item and its rupee price, loads the
 * user's reward points, and takes payment by telco billing (paymentOption 1), by a Play Store
 * product (option 3), or fully from points. onCreate reads the item and SubscriptionInfo from the
 * arguments, onCreateView binds the views and preselects telco, and onActivityCreated fills the
 * texts and starts FetchInfoTask, whose result arrives in onTaskResult. Continue in onClick picks
 * one path: SendStringTask, FortumoPaymentsActivity, a WebView order dialog, or the app's
 * startPurchase. request is shared mutable state: onTaskResult sets its limit and the checkbox
 * sets hasLimit, and both are read when Continue runs. Every success path ends in
 * completePurchase, which opens the confirmation screen and records an expiry time.
 */
package com.solnoto.chillx.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.FortumoPaymentsActivity;
import com.solnoto.chillx.activity.PaymentConfirmationActivity;
import com.solnoto.chillx.activity.PaymentConfirmationThirdActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.api.ApiRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Info;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.model.SubscriptionInfo;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.payment.fortumo.FortumoProduct;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchInfoTask;
import com.solnoto.chillx.tasks.SendStringTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.TouchAreaExpander;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSecondScreenFragment extends BaseFragment implements OnClickListener, ItemsCallback {
    private static final String TAG = PaymentSecondScreenFragment.class.getSimpleName();
    /**
     * Item being bought, taken from the "record" argument; completePurchase changes its selected,
     * hd and playable state before passing it on.
     */
    public MediaItem record;
    /**
     * position is shown as the rupee price throughout; limit gets the rupee value of the reward
     * points in onTaskResult, and hasLimit follows the points checkbox.
     */
    public SubscriptionInfo request;
    /**
     * Read from UserPrefs; Continue may rewrite it with a "91" prefix. Only a 10-digit value is
     * prefixed, so a second tap sees 12 digits and does not prefix again.
     */
    public String msisdn;
    /**
     * Replaced by the network operator name in onActivityCreated; passed to
     * FortumoPaymentsActivity as "operator".
     */
    public String operator = "wifi";
    Dialog paymentDialog;
    public LinearLayout rewardsLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView sizeText;
    private TextView priceText;
    private TextView telcoPaymentText;
    private TextView chillxPointPriceText;
    private TextView totalPriceText;
    private ImageView recordImage;
    private ImageView googlePaymentSelect;
    private ImageView telcoPaymentSelect;
    private CheckBox chillxPointCheckBox;
    private Button continueButton;
    /**
     * Copy of request.position taken in onCreate and not changed afterwards, so it stays the
     * undiscounted amount even when points are applied.
     */
    private int price;
    private String country;
    /**
     * 1 means telco and 3 means Play Store; onCreateView sets it to 1, so 0 is never seen once the
     * view exists.
     */
    private int paymentOption = 0;
    private LinearLayout rewardPointsLayout;
    private ProgressBar rewardPointsProgress;
    private RelativeLayout telcoPaymentLayout;
    private RelativeLayout googlePaymentLayout;
    private CardView googlePlayCard;
    /**
     * Set by setPriceOption; null means the current amount has no Play product, and Continue with
     * option 3 then shows a toast.
     */
    private String selectedProductId = null;
    private Resources resources;
    private boolean isVideo;
    private boolean isHd;
    private boolean is365;
    private boolean isDownload;
    private int originalPrice;
    private ProgressDialog loadingDialog;
    private ImageView telcoFlowImage;
    private ImageView googleFlowImage;
    /**
     * Created in onCreateView and used by completePurchase, so a purchase can complete only after
     * the view has been created.
     */
    private UserActionLogger expiryScheduler;

    /**
     * getArguments() must be non-null and must hold a "request" object, since its fields are read
     * right away. is365 takes request.isTrial and later chooses between 365 and 7 validity days.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApp(this));
        this.record = (MediaItem) bundle.getSerializable("record");
        this.request = (SubscriptionInfo) bundle.getSerializable("request");
        this.isVideo = bundle.getBoolean("is_video");
        this.msisdn = userPrefs.getMobileNumber();
        this.isHd = request.isHd;
        this.is365 = request.isTrial;
        this.isDownload = bundle.getBoolean("isDownload");
        this.price = request.position;
        this.originalPrice = request.position;
        // country must be non-null by the time Continue runs, because every payment path calls
        // contains("India") on it.
        this.country = userPrefs.getGeoLocation().country;
        this.resources = ActivityUtils.getContext(this).getResources();
    }

    /**
     * Binds every view and routes the clicks of the two payment rows, the flow images, the points
     * checkbox and Continue to onClick. It leaves the telco row selected, so Continue works even
     * if the user never picks an option.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_confirmation_second_screen, container, false);
        this.rewardsLayout = (LinearLayout) view.findViewById(R.id.rewardsLayout);
        this.titleText = (TextView) view.findViewById(R.id.txtPaymentRecordTitle);
        this.subtitleText = (TextView) view.findViewById(R.id.txtPaymentRecordSubTitle);
        this.sizeText = (TextView) view.findViewById(R.id.txtPaymentRecordSize);
        this.recordImage = (ImageView) view.findViewById(R.id.ivPaymentRecord);
        this.telcoPaymentLayout = (RelativeLayout) view.findViewById(R.id.rlTelcoPayment);
        this.telcoPaymentLayout.setOnClickListener(this);
        this.googlePaymentLayout = (RelativeLayout) view.findViewById(R.id.rlGooglePayment);
        this.googlePaymentLayout.setOnClickListener(this);
        this.continueButton = (Button) view.findViewById(R.id.btnContinue);
        this.continueButton.setTypeface(ViewUtils.loadTypeface(ActivityUtils.getContext(this), "helvetica_bold.ttf"));
        this.continueButton.setOnClickListener(this);
        this.priceText = (TextView) view.findViewById(R.id.tvMoviePackPrice);
        this.telcoPaymentSelect = (ImageView) view.findViewById(R.id.ivTelcoPaymentSelect);
        this.googlePaymentSelect = (ImageView) view.findViewById(R.id.ivGooglePaymentSelect);
        this.telcoPaymentText = (TextView) view.findViewById(R.id.tvTelcoPaymentText);
        this.googlePlayCard = (CardView) view.findViewById(R.id.cvGooglePlay);
        this.rewardPointsLayout = (LinearLayout) view.findViewById(R.id.rewardPointsLayout);
        this.chillxPointPriceText = (TextView) view.findViewById(R.id.tvChillxPointPrice);
        this.rewardPointsProgress = (ProgressBar) view.findViewById(R.id.rewardPointsProgress);
        this.chillxPointCheckBox = (CheckBox) view.findViewById(R.id.cbChillxPoint);
        this.chillxPointCheckBox.setOnClickListener(this);
        this.totalPriceText = (TextView) view.findViewById(R.id.tvTotalPrice);
        // Starts at the full price; the points checkbox rewrites this text later.
        this.totalPriceText.setText(String.format("%s %d", getString(R.string.payment_rupee), request.position));
        ((TextView) view.findViewById(R.id.txtPurchaseText)).setText(this.record.alias);
        // Same selection state that the telco click and the default case of setPriceOption apply,
        // so the row looks selected before any tap.
        paymentOption = 1;
        telcoPaymentLayout.setBackgroundResource(R.drawable.payment_option_selection_background);
        telcoPaymentText.setTextColor(Color.WHITE);
        googlePaymentLayout.setBackgroundColor(Color.TRANSPARENT);
        telcoPaymentSelect.setVisibility(View.VISIBLE);
        telcoFlowImage = (ImageView) view.findViewById(R.id.ivTelcoFlow);
        telcoFlowImage.setOnClickListener(this);
        // Both flow images are small tap targets whose touch area is widened by TouchAreaExpander.
        postFlowImage(telcoFlowImage);
        googleFlowImage = (ImageView) view.findViewById(R.id.ivGooglePlayStoreFlow);
        googleFlowImage.setOnClickListener(this);
        postFlowImage(googleFlowImage);
        // Must exist before any completePurchase call, since that method records the expiry
        // through it.
        expiryScheduler = new UserActionLogger(ActivityUtils.getApp(this));
        ((EditText) view.findViewById(R.id.edtCoupon)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Picks the Play product for the full price. For example, 49 selects the forty-nine
        // product and shows the Play card, while 50 matches no case, hides the card and forces
        // telco.
        setPriceOption(this.request.position);
        return view;
    }

    /**
     * Fills the item details and price texts, then starts loading the reward points behind a modal
     * dialog.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MediaItem media = this.record;
        priceText.setText(String.format("%s %d", getString(R.string.payment_rupee), this.request.position));
        continueButton.setText(String.format("%s %s %d", getString(R.string.proceed_to_pay), getString(R.string.payment_rupee), this.request.position));
        titleText.setText(media.getDescription());
        subtitleText.setText(media.getShortDescription());

        sizeText.setText(media.getCast());

        // The image URL comes from the item's summary field and is loaded asynchronously by
        // Picasso into recordImage.
        com.squareup.picasso.Picasso.with(ActivityUtils.getContext(this)).load(media.getSummary()).into(recordImage, null);
        // "phone" is Context.TELEPHONY_SERVICE; the operator name replaces the "wifi" default.
        this.operator = ((TelephonyManager) ActivityUtils.getApp(this).getSystemService("phone")).getNetworkOperatorName();
        // The dialog cannot be cancelled and closes only when onTaskResult runs.
        showLoadingDialog(getString(R.string.payment_screen_loading_reward_points));
        // This fragment is the task's callback, so the result comes back through onTaskResult as
        // an Info or null.
        AsyncTaskRunner.executeTask(new FetchInfoTask(ActivityUtils
                .getApp(this), this), new String[0]);

    }

    /**
     * Handles every clickable view on the screen; Continue is the only case that starts a payment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Selects telco billing and restores the highlight that the Play selection removes.
            case R.id.rlTelcoPayment: {
                this.paymentOption = 1;
                telcoPaymentLayout.setBackgroundResource(R.drawable.payment_option_selection_background);
                googlePaymentLayout.setBackgroundColor(Color.TRANSPARENT);
                telcoPaymentSelect.setVisibility(View.VISIBLE);
                googlePaymentSelect.setVisibility(View.GONE);
                telcoPaymentText.setTextColor(Color.WHITE);
                break;
            }
            // Both flow images open a picture from the media CMS in WebActivity.
            case R.id.ivTelcoFlow:
                openUrl(ApiRequest.mediaCmsUrl + "Paytm/TelcoFlow.jpg");
                break;
            case R.id.ivGooglePlayStoreFlow:
                openUrl(ApiRequest.mediaCmsUrl + "Paytm/GooglePlaystoreFlow.jpg");
                break;
            // Selecting Play only changes state here; whether a product exists for the amount is
            // checked at Continue time.
            case R.id.rlGooglePayment:
                this.paymentOption = 3;
                telcoPaymentLayout.setBackgroundColor(getResources().getColor(R.color.payment_telco_payment_bg));
                googlePaymentLayout.setBackgroundResource(R.drawable.payment_option_selection_background);

                telcoPaymentSelect.setVisibility(View.GONE);
                googlePaymentSelect.setVisibility(View.VISIBLE);
                telcoPaymentText.setTextColor(getResources().getColor(R.color.yellow_text));
                break;
            // Runs only while this fragment is still the checkbox's listener. onTaskResult
            // replaces that listener when the points are worth less than 5, and the replacement
            // unchecks the box instead.
            case R.id.cbChillxPoint: {
                if (chillxPointCheckBox.isChecked()) {
                    request.hasLimit = true;

                    chillxPointPriceText.setTextColor(getResources().getColor(R.color.light_blue));

                    // When the points exceed the price the total is position minus position, which
                    // is always 0. For example, price 49 with points 60 shows 0, and
                    // setPriceOption(0) falls to the default case, hiding the Play card.
                    if (this.request.position < this.request.limit) {
                        totalPriceText.setText(String.format("%s %d", getString(R.string.payment_rupee), (this.request.position - this.request.position)));
                        continueButton.setText(String.format("%s", getString(R.string.proceed_to_pay)));
                        setPriceOption(0);

                    } else {
                        // Equal price and points, for example 49 and 49, also show a total of 0
                        // and a button without an amount.
                        if (this.request.position - this.request.limit == 0) {
                            totalPriceText.setText(String.format("%s %d", getString(R.string.payment_rupee), 0));
                            continueButton.setText(String.format("%s", getString(R.string.proceed_to_pay)));
                        } else {
                            // Price above points shows the difference. For example, price 79 with
                            // points 30 shows 49 on both the total and the button.
                            totalPriceText.setText(String.format("%s %s", getString(R.string.payment_rupee), String.valueOf
                                    (this.request.position - this.request.limit)));
                            continueButton.setText(String.format("%s %s %s", getString(R.string.proceed_to_pay), getString(R
                                    .string.payment_rupee), String.valueOf((this.request.position - this.request.limit))));
                        }
                        // The Play product is then chosen from request.getRemaining(), which is
                        // read after hasLimit was set above.
                        setPriceOption(this.request.getRemaining());
                    }
                } else {
                    // Unchecking restores the full price on the total and the button and clears
                    // hasLimit for later payment extras.
                    request.hasLimit = false;

                    chillxPointPriceText.setTextColor(getResources().getColor(R.color.gray));

                    totalPriceText.setText(String.format("%s %s", getString(R.string.payment_rupee), String.valueOf(this.request.position)));
                    continueButton.setText(String.format("%s %s %s", getString(R.string.proceed_to_pay), getString(R.string.payment_rupee), String.valueOf(this.request.position)));
                    setPriceOption(this.request.getRemaining());

                }
                break;
            }
            // Paths are tried in order: full payment by points first, then the selected option.
            // Connection types other than MOBILE and WIFI start nothing on the telco path.
            case R.id.btnContinue:
                NetworkUtils.ConnectionType connectionType = NetworkUtils.getConnectionType(ActivityUtils.getApp(this));
                // Points cover the whole price when limit minus position is 0 or more. For
                // example, limit 60 and price 49 give 11, so no external payment is made.
                if (chillxPointCheckBox.isChecked() && (this.request.limit - this.request.position) >= 0) {
                    String fullMsisdn;

                    // Only a 10-digit number in a country containing "India" gets "91" added,
                    // turning 10 digits into 12.
                    if ((this.msisdn != null) && this.country.contains("India") && this.msisdn.length() == 10) {
                        fullMsisdn = "91" + this.msisdn;
                    } else {
                        fullMsisdn = this.msisdn;
                    }
                    this.msisdn = fullMsisdn;

                    // The rupees taken from points is the smaller of price and limit. For example,
                    // 49 and 60 give 49, and 0 is sent if hasLimit is false.
                    int limitCharged = 0;


                    if (request.hasLimit) {
                        if (this.request.position >= this.request.limit) {
                            limitCharged = this.request.limit;
                        } else {
                            limitCharged = this.request.position;
                        }

                    }

                    // The order record is marked successful and typed "Rewards" because no money
                    // changes hands on this path.
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("userid", UserPrefs.getInstance(ActivityUtils.getApp(this)).getUserId());
                        jsonObject.put("cid", this.record.getFileId());
                        jsonObject.put("MSISDN", this.msisdn);
                        jsonObject.put("txnDate", new Date().getTime());
                        // The transaction id is the user id, an underscore and the current epoch
                        // milliseconds.
                        jsonObject.put("transid", UserPrefs.getInstance(ActivityUtils
                                .getApp(this)).getUserId() + "_" + System.currentTimeMillis());
                        jsonObject.put("price", this.request.position);
                        jsonObject.put("telco", "");
                        jsonObject.put("error_code", "");
                        jsonObject.put("error_message", "");
                        jsonObject.put("purchaseType", request.getBillingType());
                        jsonObject.put("videoType", request.getQuality());
                        jsonObject.put("subscriptionDays", request.getValidityDays());
                        jsonObject.put("txnTypeName", "Rewards");
                        jsonObject.put("success", true);
                        jsonObject.put("reward", request.hasLimit);
                        jsonObject.put("rewardPrice", limitCharged);


                    } catch (JSONException e) {
                        // A JSONException is only printed; whatever fields were already added are
                        // still sent below.
                        e.printStackTrace();
                    }
                    showLoadingDialog(getString(R.string.payment_screen_processing_payments));
                    // SendStringTask reports back through onTaskResult with a Boolean, and in one
                    // case a file id as well.
                    AsyncTaskRunner.executeTask(new SendStringTask(ActivityUtils.getApp(this), jsonObject.toString(), this, record.getFileId()), new String[0]);

                    // Returning here stops the telco and Play branches below from also charging
                    // the user.
                    return;
                }

                if (this.paymentOption == 1) {

                    // On mobile data, FortumoPaymentsActivity is used only if the item's rank
                    // equals the Fortumo billing value and a pack exists for the remaining amount.
                    // Otherwise the order page opens in a WebView dialog.
                    if (connectionType == NetworkUtils.ConnectionType.MOBILE) {

                        // The price map is keyed by amount; a missing amount gives null, which
                        // sends the flow to the WebView dialog.
                        FortumoProduct pack = (FortumoProduct) FortumoPaymentsActivity
                                .buildPriceMap().get(request.getRemaining());
                        if (this.record.rank == MediaItem.BillingOperator.Fortumo.value && pack != null) {
                            Intent intent = new Intent(ActivityUtils.getContext(this), FortumoPaymentsActivity.class);

                            if ((this.msisdn != null) && this.country.contains("India") && this.msisdn.length() ==10){
                                this.msisdn = "91" + this.msisdn;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("contentTitle", this.record.getDescription());
                            bundle.putInt("contentID", this.record.getFileId());
                            bundle.putInt("contentPrice", request.getRemaining());
                            bundle.putString("msisdn", this.msisdn);
                            bundle.putString("operator", operator);
                            bundle.putBoolean("is_hd", request.isHd);
                            bundle.putBoolean("is_365", request.isTrial);
                            bundle.putBoolean("is_video", isVideo);
                            bundle.putBoolean("isRewards", request.hasLimit);
                            // The FortumoPaymentsActivity extras carry the discounted amount,
                            // getRemaining(), as contentPrice, plus the reward flag and amount.
                            bundle.putInt("rewardsAmount", request.getLimit(false));
                            intent.putExtras(bundle);
                            // The result returns to onActivityResult under this request code.
                            startActivityForResult(intent, PaymentConfirmationActivity.PAYMENT_REQUEST_CODE);
                        } else {
                            this.paymentDialog = new Dialog(ActivityUtils.findActivity(this));
                            this.paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            this.paymentDialog.setContentView(R.layout.alerts_payment_processing);
                            WebView processingWebView = (WebView) this.paymentDialog.findViewById(R.id.processingWebView);
                            final ProgressBar paymentProgressBar = (ProgressBar) this.paymentDialog.findViewById(R.id.paymentProgressBar);
                            SubscriptionInfo info = request;
                            // The order page URL carries the request's fields as query parameters;
                            // price and pp both carry getRemaining().
                            processingWebView.loadUrl(ApiRequest.orderUrl + "FunCms/SaveOrder.jsp?userid=" + info.userId + "&cid=" + info.packId + "&MSISDN=" + info.phone + "&price=" + info.getRemaining() + "&pp=" + info.getRemaining() + "&purchaseType=" + info.getBillingType() + "&subscriptionDays=" + info.getValidityDays() + "&videoType=" + info.getQuality() + "&reward=" + (info.hasLimit ? 1 : 0)
                                    + "&rewardPrice=" + info.getLimit(true));
                            processingWebView.getSettings().setJavaScriptEnabled(true);
                            processingWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url.contains("success.jsp")) {
                                        int paidPrice = price;
                                        boolean video = isVideo;
                                        completePurchase(false);
                                    } else if (url.contains("&consent=No&")) {
                                        paymentDialog.dismiss();
                                    } else if (url.contains("failure.jsp")) {
                                        // A duration of 1 is Toast.LENGTH_LONG.
                                        Toast.makeText(ActivityUtils.getApp(PaymentSecondScreenFragment.this), getString(R.string.payment_failure), 1).show();
                                        if (paymentDialog != null) {
                                            paymentDialog.dismiss();
                                        }

                                    } else {
                                        view.loadUrl(url);
                                    }
                                    return true;
                                }

                                @Override
                                public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
                                    super.onPageStarted(view, url, bitmap);
                                    // The spinner shows for each page load and hides in
                                    // onPageFinished.
                                    paymentProgressBar.setVisibility(ProgressBar.VISIBLE);
                                }

                                @Override
                                public final void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    paymentProgressBar.setVisibility(ProgressBar.INVISIBLE);

                                }
                            });
                            this.paymentDialog.show();

                        }
                    } else if (connectionType == NetworkUtils.ConnectionType.WIFI) {
                        Intent intent = new Intent(ActivityUtils.getContext(this), FortumoPaymentsActivity.class);

                        if ((this.msisdn != null) && this.country.contains("India") && this.msisdn.length() == 10) {
                            this.msisdn = "91" + this.msisdn;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("contentTitle", this.record.getDescription());
                        bundle.putInt("contentID", this.record.getFileId());
                        bundle.putInt("contentPrice", request.getRemaining());
                        bundle.putString("msisdn", this.msisdn);
                        bundle.putString("operator", operator);
                        bundle.putBoolean("is_hd", request.isHd);
                        bundle.putBoolean("is_365", request.isTrial);
                        bundle.putBoolean("is_video", isVideo);
                        bundle.putBoolean("isRewards", request.hasLimit);
                        bundle.putInt("rewardsAmount", request.getLimit(false));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, PaymentConfirmationActivity.PAYMENT_REQUEST_CODE);
                    }
                } else if (this.paymentOption == 3) {
                    if (this.record.isSelected()) {
                        if (selectedProductId != null) {
                            // Passes this.price, the undiscounted amount from onCreate, together
                            // with the product chosen by the last setPriceOption call.
                            ActivityUtils.getApp(this).startPurchase(this, selectedProductId, this.price, isVideo);
                        } else {
                            Toast.makeText(ActivityUtils.getContext(this), ActivityUtils.getResources(this).getString(R.string.other_payment_option), Toast.LENGTH_SHORT).show();
                        }
                    }


                }
                return;
        }

    }

    /**
     * With valid false it opens PaymentConfirmationThirdActivity with the item and flags; with
     * true it only updates the item and records the expiry. Every call shown passes false.
     */
    public final void completePurchase(boolean valid) {
        this.record.setSelected(false);
        this.record.hd = this.isHd;
        // Playability comes from the "isDownloadable" argument, which is separate from the
        // "isDownload" flag read in onCreate.
        this.record.setPlayable(getArguments().getBoolean("isDownloadable"));
        if (!valid) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(ActivityUtils.getContext(this), PaymentConfirmationThirdActivity.class);
            bundle.putSerializable("record", this.record);
            bundle.putBoolean("isDownload", isDownload);
            bundle.putBoolean("is_video", isVideo);
            bundle.putBoolean("isDownloadable", getArguments().getBoolean("isDownloadable"));
            bundle.putBoolean("is_hd", isHd);

            intent.putExtras(bundle);
            startActivity(intent);
        }
        final ChillX chillX = ActivityUtils.getApp(this);
        int days = is365 ? 365 : 7;
        // Expiry is the end of today, corrected by the app's time difference, plus the validity days
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // Calendar.set with six values leaves the milliseconds field unchanged. For a 7-day item
        // the result is today at 23:59:59 minus the app's time difference, plus 7 × 86,400,000 =
        // 604,800,000 ms.
        final long timeDifference = (calendar.getTimeInMillis() - chillX.getTimeDifference())
                + (86400000L * days);
        expiryScheduler.recordPurchase(record, timeDifference);
    }


    /**
     * Shared callback for FetchInfoTask and SendStringTask, told apart by the type of results[0].
     * It always dismisses the latest loading dialog first.
     */
    @Override
    public final void onTaskResult(Object[] results) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (results[0] == null || (results[0] instanceof Info)) {
            // A null result is treated as a failed points load: the rewards section is hidden and
            // request.limit stays unset.
            if (results[0] == null) {
                this.rewardsLayout.setVisibility(View.GONE);
                Toast.makeText(ActivityUtils.getApp(this), getString(R.string.rewards_points_loading_failed), Toast
                        .LENGTH_LONG).show();
            } else {
                this.rewardsLayout.setVisibility(View.VISIBLE);

                Info info = (Info) results[0];

                String pointsString;
                {
                    int count = info.position;
                    double limit = info.ratio;
                    int average = info.count;
                    // Rupee value of the points not yet redeemed
                    int limitDecimal = (int) (limit * (count > average ? 0 : average - count) / 100.0);
                    request.limit = limitDecimal;
                    // Below 5 rupees, for example 4, the checkbox listener is replaced so every
                    // tap unchecks the box and shows a toast. hasLimit then stays false.
                    if (limitDecimal < 5) {
                        chillxPointCheckBox.setOnClickListener(new OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                chillxPointCheckBox.setChecked(false);
                                Toast.makeText(ActivityUtils.getApp(PaymentSecondScreenFragment.this), getString(R.string.payment_screen_rewards), 1).show();
                            }
                        });
                    }
                    pointsString = String.valueOf(limitDecimal);
                }
                this.rewardPointsProgress.setVisibility(View.GONE);

                this.chillxPointPriceText.setText(String.format("-%s %s", getString(R.string
                        .payment_rupee), pointsString));
                this.rewardPointsLayout.setVisibility(View.VISIBLE);
            }
        } else if (results[0] instanceof Boolean && !(boolean) ((Boolean) results[0])) {
            int amountDeductedFee = request.getRemaining();
            completePurchase(false);
        } else if (results[0] instanceof Boolean && results.length > 1 && results[1] instanceof Integer) {
            ((ChillX) (ActivityUtils.getApp(this))).removePayment(((Integer) results[1]).intValue());
            int amountDeductedFee = request.getRemaining();
            completePurchase(false);
        }
    }

    // Picks the Play Store product for the amount; other amounts hide the Play Store option
    private String setPriceOption(int priceID) {
        switch (priceID) {
            case 10:
                this.selectedProductId = "ten_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 20:
                this.selectedProductId = "twenty_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 30:
                this.selectedProductId = "thirty_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 49:
                this.selectedProductId = "fortynine_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 55:
                this.selectedProductId = "fifty_five_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 69:
                this.selectedProductId = "sixty_nine_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 79:
                this.selectedProductId = "seventy_nine_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 99:
                this.selectedProductId = "ninty_nine_rupees_chillx_purchase";
                showGooglePlayCard();
                break;
            case 249:
                this.selectedProductId = "two_forty_nine_rupees_chillx_subscription";
                showGooglePlayCard();
                break;
            case 449:
                this.selectedProductId = "four_forty_nine_rupees_chillx_subscription";
                showGooglePlayCard();
                break;
            default:
                this.selectedProductId = null;
                this.googlePlayCard.setVisibility(View.INVISIBLE);
                this.paymentOption = 1;
                telcoPaymentLayout.setBackgroundResource(R.drawable.payment_option_selection_background);
                googlePaymentLayout.setBackgroundColor(Color.TRANSPARENT);
                telcoPaymentSelect.setVisibility(View.VISIBLE);
                googlePaymentSelect.setVisibility(View.GONE);
                telcoPaymentText.setTextColor(Color.WHITE);
                break;
        }
        return this.selectedProductId;
    }

    private void showGooglePlayCard() {
        this.googlePlayCard.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the telco payment result under PAYMENT_REQUEST_CODE and forwards every other request
     * code to the app's handleActivityResult.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == PaymentConfirmationActivity.PAYMENT_REQUEST_CODE) {
            int successCode;
            String amountDeducted = "0.00";
            // A missing intent or missing "success_code" leaves 0, which is handled as a failure.
            successCode = 0;

            if (intent != null) {
                if (intent.hasExtra("success_code")) {
                    successCode = intent.getIntExtra("success_code", -1);
                }
                if (intent.hasExtra("amt_to_deduct")) {
                    amountDeducted = intent.getStringExtra("amt_to_deduct");
                }
                if (intent.hasExtra("is_video")) {
                    intent.getBooleanExtra("is_video", true);
                }
            }
            // Code 2 is success. Code 0 shows a failure toast and returns to the pack or item
            // details screen, using CLEAR_TOP and SINGLE_TOP to reuse an existing instance. Any
            // other code does nothing.
            if (successCode == 2) {
                Float.valueOf(Float.parseFloat(amountDeducted != null ? amountDeducted : "0.00")).intValue();
                completePurchase(false);
            } else if (successCode == 0) {
                Toast.makeText(ActivityUtils.getApp(this), getString(R.string.payment_failure), 1).show();
                // ResultGroup items come from a content pack, so failure returns to
                // ContentPackDetailsActivity instead of DetailsActivity.
                if (this.record instanceof ResultGroup) {
                    Intent packIntent = new Intent(ActivityUtils.getContext(this), ContentPackDetailsActivity.class);
                    packIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(packIntent);
                } else {
                    Intent detailsIntent = new Intent(ActivityUtils.getContext(this), DetailsActivity.class);
                    detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(detailsIntent);
                }
            }
        } else {
            ActivityUtils.getApp(this).handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Each call creates a new non-cancellable dialog and overwrites the field, so onTaskResult can
     * dismiss only the most recent one.
     */
    public final void showLoadingDialog(String str) {
        this.loadingDialog = new ProgressDialog(getActivity());
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setTitle(getString(R.string.payment_screen_please_wait));
        this.loadingDialog.setMessage(str);
        this.loadingDialog.show();
    }


    /**
     * Opens the given image URL in WebActivity through the "url" extra.
     */
    private void openUrl(String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", imgUrl);
        Intent intent = new Intent(ActivityUtils.getContext(this), WebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The expander is posted to the parent's message queue instead of running immediately, so the
     * image is already attached to its parent when it runs.
     */
    private static void postFlowImage(final View imageView) {
        ((View) imageView.getParent()).post(new TouchAreaExpander(imageView));
    }

}
