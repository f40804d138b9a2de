/*
 * Builds a native ad view for an in-feed slot inside a new RelativeLayout and reports the outcome
 * through a NativeViewListener. setNativeAd sizes the container and hands it to attachNativeAd,
 * which picks a path from the ad's type string. The install, content and express types let the
 * NativeAd register the container itself and report success after a one-second delay, and the
 * carousel type reports failure. Every other type inflates the "vmax_in_feed" layout, which
 * registerAndShowNewsFeed fills from the ad, queues its images, registers clickable views, and
 * reports once the images load. Fields set by one step are read by the next, so they are only
 * valid in this order.
 */
package com.dorvero.android.ads.nativeHelper.Infeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds one ad and the views built for it; the text fields are copied from the ad in
 * attachNativeAd and only read later by registerAndShowNewsFeed.
 */
public class VmaxNativeInfeed{
    private RelativeLayout rootLayout;
    private Button ctaButton;
    private TextView titleText, sponsoredText, sourceText;
    private NativeViewListener listener;
    private NativeAd nativeAd;
    private Context context;
    private String title = "", ctaText = "", desc = "";
    ImageView bannerImage;
    LinearLayout elementContainer;
    private RelativeLayout container;
    /**
     * Stays null unless the ad supplies a rating; while null or empty, the rating bar is hidden.
     */
    private String rating = null;
    private RatingBar ratingBar;
    private ImageView iconImage, adChoiceImage;
    /**
     * Created on the first queued image; if it is still null or empty after the layout is filled,
     * the attach is reported as failed.
     */
    private HashSet<NativeImageDownload> imageDownloads;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * True once the banner image has replaced the element container, which makes the banner the
     * click target instead of the CTA button; attachNativeAd resets it to false on each attach.
     */
    private boolean bannerUsed = false;
    private VmaxAdView adView;
    private String partner;

    /**
     * adView must be non-null because its context is read here; the partner name is read once and
     * compared in registerAndShowNewsFeed, where a null value would throw into that method's catch
     * and end in onAttachFailed.
     */
    public VmaxNativeInfeed(VmaxAdView adView, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.context = adView.getContext();
        this.partner = nativeAd.getNativeAdPartner();
        this.adView = adView;
    }

    /**
     * At most one extra clickable is registered: the CTA button when no banner is shown, or the
     * banner when it is. The inflated root layout is passed as both view arguments. Exceptions are
     * only printed, so a failed registration does not stop the attach.
     */
    private void registerAdView(){
        try {
            List<View> clickables = new ArrayList<View>();
            if (ctaButton != null && !bannerUsed)
                clickables.add(ctaButton);

            if (bannerUsed && bannerImage != null){
                clickables.add(bannerImage);
            }

            if (nativeAd != null){
                nativeAd.registerViewForInteraction(adView, rootLayout, rootLayout, clickables);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a rendering path from nativeAd.getNativeAdType(); a null type falls through to the
     * inflated in-feed layout.
     */
    private void attachNativeAd(final RelativeLayout container) {
        try {
            String nativeAdType = null;
            bannerUsed = false;
            this.container = container;
            Log.i("vmax", "Inside attachNativeAd");
            // Clears earlier children so the container holds only this ad's views.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (nativeAd != null && nativeAd.getNativeAdType() != null)
				nativeAdType = nativeAd.getNativeAdType();
            // For these two types the ad registers the container itself, with the container as
            // both view arguments. The success callback is posted after 1000 ms on a Handler
            // created on the calling thread, so that thread needs a Looper; otherwise the Handler
            // constructor throws into the catch below.
            if (nativeAdType != null && (nativeAdType.equals("APP_INSTALL_AD") || nativeAdType.equals("CONTENT_AD"))){
                container.setTag("Infeed");
                nativeAd.registerViewForInteraction(adView, container, container, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    try {
                        if (listener != null)
                            listener.onAttachSuccess(VmaxNativeInfeed.this.container);
                    } catch (Exception e) {
                    }
                    }
                }, 1000);
            } else if (nativeAdType != null && nativeAdType.equals("EXPRESS_AD")) {
                // Unlike the branch above, null is passed as the third argument. If adView is
                // null, this branch does nothing and no callback fires.
                if (adView != null) {
                    container.setTag("Express");
                    nativeAd.registerViewForInteraction(adView, container, null, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (listener != null)
                                    listener.onAttachSuccess(VmaxNativeInfeed.this.container);
                            } catch (Exception e) {
                            }
                        }
                    }, 1000);
                }
            } else if (nativeAdType!=null && nativeAdType.equals("Inmobi Carousel")) {
                // The carousel type is not rendered here; after one second rendering is cancelled
                // and a fixed failure message is reported.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
							if (nativeAd != null) {
								nativeAd.cancelRenderingNativeAd(adView);
							}
                            if (listener != null)
                                listener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Infeed Container(320x80)");
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } else {
                // These wrap-content params are used when the inflated layout is added to the
                // container.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                title = nativeAd.getTitle();
                ctaText = nativeAd.getCtaText();
                if (nativeAd.getRating()!= null)
                    rating = nativeAd.getRating();
                desc = nativeAd.getDesc();

                // The layout is looked up by name at run time, so the host package must contain
                // "vmax_in_feed". An id of 0 makes inflate throw, which the catch below turns into
                // a cancel and a failure report.
                RelativeLayout infeedFormat = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("vmax_in_feed", "layout", context.getPackageName()), null, false);
                registerAndShowNewsFeed(infeedFormat);
            }
        } catch (Exception e) {
            // Any exception cancels rendering and passes e.getMessage() to the listener; that
            // message may be null.
            Log.i("vmax", "Inside attachNativeAd Exception: " + e);
            e.printStackTrace();
            if (nativeAd != null)
                nativeAd.cancelRenderingNativeAd(adView);
            if (listener != null)
                listener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * The sizes passed by the callers are 48x48 for the icon, 15x15 for the ad-choice image and
     * 320x80 for the banner.
     */
    private void addImageDownload(String url, ImageView iv, int oWidth, int oHeight) {
        if (imageDownloads == null)
            imageDownloads = new HashSet<NativeImageDownload>();
        imageDownloads.add(new NativeImageDownload( url, iv, oWidth, oHeight));
    }

    /**
     * Fills the inflated layout, adds it to the container and reports the result. Every view id is
     * resolved by name, so a missing id yields a null view.
     */
    private void registerAndShowNewsFeed(final RelativeLayout inFeedLayout){
        try {
            Log.i("vmax", "Inside registerAndShowNewsFeed");
            rootLayout = inFeedLayout;
            // The views for the description, title, ad choice, CTA and rating are used without
            // null checks. A missing one throws into the outer catch, except the rating bar, which
            // sits inside its own try.
            TextView desc = (TextView) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName()));
            titleText = (TextView) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName()));
            iconImage = (ImageView) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName()));
            adChoiceImage = (ImageView) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));
            sponsoredText = (TextView) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_sponsored", "id", context.getPackageName()));
            sourceText = (TextView) inFeedLayout.findViewById(context.getResources().getIdentifier("adSource", "id", context.getPackageName()));
            ratingBar = (RatingBar) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_rating_bar", "id", context.getPackageName()));
            bannerImage = (ImageView) inFeedLayout.findViewById(context.getResources().getIdentifier("recoverBannerImage", "id", context.getPackageName()));
            elementContainer = (LinearLayout) inFeedLayout.findViewById(context.getResources().getIdentifier("infeedElementContainer", "id", context.getPackageName()));

            try {
                // A rating of "4.5" shows 4.5 stars. A non-numeric string or a missing bar throws
                // here and is swallowed, which leaves the bar as inflated.
                if(rating != null && !rating.equals("")) {
                    ratingBar.setRating(Float.parseFloat(rating));
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
            }catch (Exception e){}
            // A click opens the ad's ad-choice URL with an ACTION_VIEW intent started from the
            // stored context.
            adChoiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(nativeAd.getAdChoiceUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            ctaButton = (Button) inFeedLayout.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));

            titleText.setText(title);

            // The local TextView named desc shadows the field, so this.desc is the ad's
            // description string.
            desc.setText(this.desc);

            // TextUtils.isEmpty also covers null, so a missing or empty CTA text hides the button.
            if (this.ctaText != null && !TextUtils.isEmpty(this.ctaText))
                ctaButton.setText(this.ctaText);
            else
                ctaButton.setVisibility(View.GONE);

            if (nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())) {
                addImageDownload(nativeAd.getIcon().getUrl(), iconImage, 48, 48);
            }

            // Partner-specific labels. "facebook" shows the ad-choice image when there is one,
            // keeps the sponsored label's space with INVISIBLE and removes the source text.
            if (partner.equals("facebook")){
                if (nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())){
                    addImageDownload(nativeAd.getImageAdChoice().getUrl(), adChoiceImage, 15, 15);
                    adChoiceImage.setVisibility(View.VISIBLE);
                }
                if (sponsoredText != null)
                    sponsoredText.setVisibility(View.INVISIBLE);
                if (sourceText != null)
                    sourceText.setVisibility(View.GONE);
            } else if (partner.equals("flurry")) {
                if (nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())){
                    addImageDownload(nativeAd.getImageAdChoice().getUrl(), adChoiceImage, 15, 15);
                    adChoiceImage.setVisibility(View.VISIBLE);
                }
                if (sourceText != null && nativeAd.getSponsored() != null) {
                    sourceText.setVisibility(View.VISIBLE);
                    sourceText.setText(nativeAd.getSponsored());
                }
                if (sponsoredText != null)
                    sponsoredText.setVisibility(View.INVISIBLE);
            } else {
                // For any other partner the sponsored label is shown and the source text removed.
                if (sponsoredText != null)
                    sponsoredText.setVisibility(View.VISIBLE);
                if (sourceText != null)
                    sourceText.setVisibility(View.GONE);
                // Posted so the 223 by 24 dp title size is applied on a later pass of the view's
                // message queue rather than while the layout is being filled.
                titleText.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
                                Utility.convertDpToPixel(223f),
                                Utility.convertDpToPixel(24f));
                        titleText.setLayoutParams(titleTextParams);
                    }
                });
            }

            // This holds only when the icon URL is absent, a banner URL exists and both views were
            // found. For example, an ad with only a banner URL gets its banner queued at 320x80
            // and bannerUsed set, so registerAdView makes the banner clickable instead of the CTA.
            if ((nativeAd.getIcon() == null || nativeAd.getIcon().getUrl() == null || TextUtils.isEmpty(nativeAd.getIcon().getUrl())) && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl()) && bannerImage != null && elementContainer != null){
                // no icon but a banner image: show the banner instead of the elements
                bannerImage.setVisibility(View.VISIBLE);
                elementContainer.setVisibility(View.GONE);
                addImageDownload(nativeAd.getImageBanner().getUrl(), bannerImage, 320, 80);
                bannerUsed = true;
            }
            // Adds the layout to the container before registerAdView registers rootLayout, which
            // is this same layout.
            container.addView(inFeedLayout, layoutParams);
            registerAdView();
            // Success is reported only through the image loader. An ad with a title and CTA but no
            // icon or banner URL queues no images and fails with "Insufficient element for Native
            // Ad".
            if (imageDownloads != null && imageDownloads.size() != 0) {
                ImageLoader imageLoader = new ImageLoader(imageDownloads);
                imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                    @Override
                    public void onTaskDone() {
                        if (listener != null) listener.onAttachSuccess(container);
                    }

                    @Override
                    public void onTaskError() {
                        if (listener != null) listener.onAttachFailed("Native ad rendition error");
                    }
                });
                imageLoader.execute();
            } else {
                if(listener!=null) listener.onAttachFailed("Insufficient element for Native Ad");
            }
        } catch (Exception e) {
            Log.i("vmax", "Inside registerAndShowNewsFeed Exception: " + e);
            e.printStackTrace();
            if (nativeAd != null)
                nativeAd.cancelRenderingNativeAd(adView);
            if (listener != null)
                listener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * Entry point. Sizes a new container and attaches the ad to it; any exception cancels
     * rendering and reports failure.
     */
    public void setNativeAd(){
        try {
            ViewGroup.LayoutParams params;
            if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("EXPRESS_AD")) {
                // These 320 and 80 defaults are raw pixels and remain only when adView is null;
                // otherwise both sides are set from adView below.
                int width = 320;
                int height = 80;
                // A nativeAdWidth of 1 selects the full display width in pixels; any other value
                // is converted from dp, so 300 becomes Utility.convertDpToPixel(300).
                if (adView != null && adView.nativeAdWidth == 1) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
					Context con = context;
					// A MutableContextWrapper is unwrapped before the cast. A base context that is
					// not an Activity throws a ClassCastException, which is caught below.
					if(con instanceof MutableContextWrapper){
						con = ((MutableContextWrapper)con).getBaseContext();
					}
                    ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    width = displaymetrics.widthPixels;
                } else if (adView != null) {
                    width = Utility.convertDpToPixel(adView.nativeAdWidth);
                }
                // A nativeAdHeight of 2 selects WRAP_CONTENT; any other value is converted from
                // dp.
                if (adView != null && adView.nativeAdHeight == 2) {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (adView != null){
                    height = Utility.convertDpToPixel(adView.nativeAdHeight);
                }
                params = new ViewGroup.LayoutParams(width, height);
            } else {
                // Every type other than express gets a fixed 320x80 dp container.
                params = new ViewGroup.LayoutParams(Utility.convertDpToPixel(320f), Utility.convertDpToPixel(80f));
            }
            // A new container is built on each call, and attachNativeAd keeps it in the container
            // field for the callbacks.
            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(params);
            attachNativeAd(container);
        } catch (Exception e){
            e.printStackTrace();
            if (nativeAd != null)
                nativeAd.cancelRenderingNativeAd(adView);
            if (listener != null)
                listener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * The listener is read when each callback fires. Set it before setNativeAd, because some
     * failures, such as missing images, are reported before setNativeAd returns.
     */
    public void setNativeViewListener(NativeViewListener listener) {
        this.listener = listener;
    }
}
