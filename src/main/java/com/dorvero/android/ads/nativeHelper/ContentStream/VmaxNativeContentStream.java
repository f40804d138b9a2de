/*
 * Renders a native ad into a new RelativeLayout wrapper and reports the outcome through a
 * NativeViewListener. setNativeAd sizes the wrapper, then attachNativeAd branches on the ad type.
 * Carousel, app-install/content and express ads are registered directly on the wrapper. Any other
 * type inflates the "vmax_content_stream" layout, which renderLayout fills. renderLayout queues
 * image downloads into a shared set, attaches the content, registers clicks and runs an
 * ImageLoader whose callback reports success or failure. Several outcomes are reported
 * synchronously and each report is skipped while the listener is null, so setNativeViewListener
 * should be called before setNativeAd.
 */
package com.dorvero.android.ads.nativeHelper.ContentStream;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.util.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VmaxNativeContentStream {

    private Context context;
    private NativeAd nativeAd;
    private String nativeAdPartner;
    private VmaxAdView adView;

    /**
     * True only when the constructor could load Facebook's MediaView class and build an instance
     * with the context. attachNativeAd asks the ad for its media view only while this is set.
     */
    private boolean fbMediaAvailable;
    /**
     * title, ctaText and desc start empty and are overwritten from the ad in the generic branch of
     * attachNativeAd, before renderLayout writes them into the views.
     */
    private String title = "";
    private String ctaText = "";
    private String desc = "";

    private TextView titleView;
    private Button ctaButton;
    private RelativeLayout mediaContainer;
    private RelativeLayout contentLayout;
    /**
     * WRAP_CONTENT params set in the generic branch of attachNativeAd and used by renderLayout
     * when adding contentLayout to the wrapper. Local variables in attachNativeAd and setNativeAd
     * shadow this name.
     */
    private ViewGroup.LayoutParams layoutParams;
    private TextView sponsoredView;
    private ImageView adChoiceView;
    /**
     * Reflection handle and instance created in the constructor; renderLayout uses them to invoke
     * setAutoplay. Both are null when the class could not be loaded.
     */
    private Class mediaViewClass = null;
    private Object mediaViewInstance = null;
    /**
     * Media view returned by the ad, fetched only when fbMediaAvailable is set; null otherwise or
     * when fetching throws.
     */
    private Object mediaView = null;
    private NativeViewListener listener;
    /**
     * Wrapper layout passed to attachNativeAd; every success callback hands this same layout to
     * the listener.
     */
    private RelativeLayout attachLayout;
    /**
     * Lazily created by addImageDownload and later handed as a whole to one ImageLoader, whose
     * completion decides between success and failure.
     */
    private HashSet<NativeImageDownload> imageDownloads;
    /**
     * Set only for the "Vmax" partner, by casting the ad's media view.
     */
    private VmaxNativeMediaView vmaxMediaView = null;
    private ImageView iconView;
    private ImageView largeImageView;
    private TextView adSourceView;

    /**
     * @param adView  Ad Space
     * @param nativeAd Core of native ad
     */
    public VmaxNativeContentStream(VmaxAdView adView, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // adView and nativeAd are dereferenced here, so both must be non-null.
        context = adView.getContext();
        nativeAdPartner = nativeAd.getNativeAdPartner();
        this.adView = adView;

        // Probes for the Facebook media view by reflection. Any failure, such as a missing class
        // or no Context constructor, leaves fbMediaAvailable false and both reflection fields
        // null, so the Facebook media path is skipped later.
        try {
            mediaViewClass = Class.forName("com.facebook.ads.MediaView");
            mediaViewInstance = mediaViewClass.getConstructor(Context.class).newInstance(context);
            fbMediaAvailable = true;
        } catch (Exception e) {
            Log.i("vmax", "VmaxNativeContentStream check mediaview class exception: " + e.getMessage());
            fbMediaAvailable = false;
            mediaViewClass = null;
            mediaViewInstance = null;
        }
    }

    /**
     * Private method to register the content layout with the native ad for interaction
     */
    private void registerInteraction() {
        try {
            // The CTA button is the only explicitly clickable view. contentLayout is passed as
            // both the container and the ad view. Exceptions are printed only and never reach the
            // listener.
            List<View> clickableViews = new ArrayList<View>();
            if (ctaButton != null)
                clickableViews.add(ctaButton);
            if (nativeAd != null)
                nativeAd.registerViewForInteraction(adView, contentLayout, contentLayout, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param layout Attaches the Rendered native ad to the wrapper layout
     */
    private void attachNativeAd(RelativeLayout layout) {
        try {
            attachLayout = layout;
            Log.i("vmax", "Inside attachNativeAd");

            // Clears any existing children, so content is never stacked on top of earlier content.
            if (attachLayout.getChildCount() > 0) {
                attachLayout.removeAllViews();
            }

            // A null type falls through every branch to the generic inflated layout.
            String nativeAdType = null;
            if (nativeAd != null && nativeAd.getNativeAdType() != null)
                nativeAdType = nativeAd.getNativeAdType();
            if (nativeAdType != null && nativeAdType.equals("Inmobi Carousel")) {
                Log.i("vmax", "Attach Inmobi Carousel");
                // Carousel ads shrink the wrapper to wrap content and register the whole wrapper,
                // with no separate clickable list.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                attachLayout.setLayoutParams(layoutParams);
                nativeAd.registerViewForInteraction(adView, attachLayout, attachLayout, null);

                // Success is reported once the queued image downloads finish. With none
                // queued, success is reported straight away.
                if (imageDownloads != null && imageDownloads.size() != 0) {
                    ImageLoader imageLoader = new ImageLoader(
                            imageDownloads);
                    imageLoader
                            .setNativeImageDownloadListener(new NativeImageDownloadListener() {
                                @Override
                                public void onTaskDone() {
                                    if (listener != null) {
                                        listener.onAttachSuccess(attachLayout);
                                    }
                                }

                                @Override
                                public void onTaskError() {
                                    if (listener != null) {
                                        listener.onAttachFailed("Native ad rendition error");
                                    }
                                }
                            });

                    imageLoader.execute();
                } else if (listener != null) {
                    listener.onAttachSuccess(attachLayout);
                }
            } else if (nativeAdType != null && (nativeAdType.equals("APP_INSTALL_AD") || nativeAdType.equals("CONTENT_AD"))) {
                // App-install and content ads are tagged and registered on the wrapper itself.
                // Success is reported after a fixed 1000 ms delay without any check that rendering
                // finished. The no-argument Handler binds to the calling thread's Looper, so this
                // must run on a thread that has one. Exceptions inside the delayed runnable are
                // swallowed.
                attachLayout.setTag("ContentStream");
                nativeAd.registerViewForInteraction(adView, attachLayout, attachLayout, null);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.onAttachSuccess(attachLayout);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } else if (nativeAdType != null && (nativeAdType.equals("EXPRESS_AD"))) {
                // Express ads are registered only when adView is non-null, passing null where the
                // other branches pass the wrapper again. With a null adView nothing is attached
                // and no outcome is reported.
                if(adView != null) {
                    attachLayout.setTag("Express");
                    nativeAd.registerViewForInteraction(adView, attachLayout, null, null);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (listener != null) {
                                    listener.onAttachSuccess(attachLayout);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 1000);
                }
            } else {

                // Generic path: text and media are collected from the ad here, then renderLayout
                // builds and attaches the inflated content.
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                title = nativeAd.getTitle();
                ctaText = nativeAd.getCtaText();
                desc = nativeAd.getDesc();

                // Falls back to the second description when the first is null or empty; for
                // example, getDesc() returning "" makes desc the value of getDesc2().
                if (desc == null || (desc != null && desc.equals(""))) {
                    Log.i("vmax", "get second desc");
                    desc = nativeAd.getDesc2();
                }

                try {
                    if (fbMediaAvailable)
                        mediaView = nativeAd.getMediaView();
                    else
                        mediaView = null;
                } catch (Exception e) {
                    mediaView = null;
                }

                // The cast assumes a "Vmax" partner always supplies a VmaxNativeMediaView. Any
                // other type throws and is reported through the catch below.
                if (nativeAdPartner != null && nativeAdPartner.equals("Vmax") && nativeAd.getMediaView() != null)
                    vmaxMediaView = (VmaxNativeMediaView) nativeAd.getMediaView();

                // The layout is looked up by name in the host app's package. A missing resource
                // yields id 0, which makes inflate throw; the catch then cancels the render and
                // reports failure.
                int layoutId = context.getResources().getIdentifier("vmax_content_stream", "layout", context.getPackageName());
                contentLayout = (RelativeLayout) inflater.inflate(layoutId, null);

                renderLayout(contentLayout);

            }
        } catch (Exception e) {
            // Any failure cancels rendering on the ad and forwards the exception message to the
            // listener.
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(adView);
            }
            if (listener != null) {
                listener.onAttachFailed(e.getMessage());
            }
        }
    }

    /**
     * @param url          Adds Image Url to Image Loader
     * @param imageView    View into which to load the image
     * @param widthInDip   View's width in dip
     * @param heightInDip  View's height in dip
     */
    private void addImageDownload(String url, ImageView imageView,
                                  int widthInDip, int heightInDip) {

        // Sizes are in dip, for example 48x48 for the icon and 320x200 for the large image.
        // Downloads stay queued until renderLayout or the carousel branch starts an ImageLoader.
        if (imageDownloads == null)
            imageDownloads = new HashSet<NativeImageDownload>();
        imageDownloads.add(new NativeImageDownload(url, imageView,
                widthInDip, heightInDip));
    }

    /**
     * @param contentLayout Method to get access to individual elements of the native ad rendered layout
     *                      and attach the required data to them
     */
    private void renderLayout(RelativeLayout contentLayout) {


        try {

            // Stores the layout in the field that registerInteraction later reads.
            this.contentLayout = contentLayout;

            // Views are resolved by resource name in the host package. titleView, ctaButton,
            // descView and adChoiceView are dereferenced without null checks, so a missing id
            // throws into the outer catch and the render is cancelled.
            titleView = (TextView) contentLayout.findViewById(context.getResources().getIdentifier("vmax_tv_title_cs", "id", context.getPackageName()));
            iconView = (ImageView) contentLayout.findViewById(context.getResources().getIdentifier("vmax_iv_icon_cs", "id", context.getPackageName()));
            ctaButton = (Button) contentLayout.findViewById(context.getResources().getIdentifier("vmax_cta_cs", "id", context.getPackageName()));
            largeImageView = (ImageView) contentLayout.findViewById(context.getResources().getIdentifier("vmax_iv_largeimg_cs", "id", context.getPackageName()));

            adChoiceView = (ImageView) contentLayout.findViewById(context
                    .getResources().getIdentifier("vmax_adchoice", "id",
                            context.getPackageName()));

            sponsoredView = (TextView) contentLayout.findViewById(context
                    .getResources().getIdentifier("vmax_sponsored", "id",
                            context.getPackageName()));

            adSourceView = (TextView) contentLayout.findViewById(context.getResources().getIdentifier("adSource", "id", context.getPackageName()));

            // Clicking the ad-choice icon opens the ad's ad-choice URL with an ACTION_VIEW intent
            // started from the stored context.
            adChoiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(nativeAd.getAdChoiceUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });

            mediaContainer = (RelativeLayout) contentLayout.findViewById(context.getResources().getIdentifier("fb_media_view", "id", context.getPackageName()));
            TextView descView = (TextView) contentLayout.findViewById(context.getResources().getIdentifier("vmax_tv_desc_cs", "id", context.getPackageName()));

            titleView.setText(title);

            // The CTA button is hidden when its text is null or empty. registerInteraction still
            // adds it to the clickable list, because the button itself is non-null.
            if (ctaText != null && !TextUtils.isEmpty(ctaText))
                ctaButton.setText(ctaText);
            else
                ctaButton.setVisibility(View.GONE);

            descView.setText(desc);

            // The icon is queued only when it has a non-empty URL.
            if (iconView != null && nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())) {
                addImageDownload(nativeAd.getIcon().getUrl(), iconView, 48, 48);
            }

            // Picks one visual in this order: Facebook media view, flurry media view, Vmax media
            // view, then the main, medium and banner image URLs. The first match wins. For
            // example, a "flurry" ad without a media view but with a main image URL queues the
            // main image at 320x200 dip.
            if (mediaView != null && mediaContainer != null && nativeAdPartner != null && nativeAdPartner.equals("facebook")) {
                Log.i("vmax", "add fb media view to layout");
                try {
                    View view = (View) mediaView;
                    Log.i("vmax", "add fb media view to layout");
                    // A View can have only one parent, so it is detached from any previous parent
                    // before being added here; otherwise addView would throw
                    // IllegalStateException.
                    if (view.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                    mediaContainer.removeAllViews();
                    // The Facebook view is added as a RelativeLayout and autoplay is set
                    // reflectively. Failures in this block are only printed, so rendering
                    // continues without the media.
                    mediaContainer.addView((RelativeLayout) mediaView);
                    Method setAutoPlay = mediaViewClass.getDeclaredMethod("setAutoplay", new Class[]{boolean.class});
                    setAutoPlay.invoke(mediaViewInstance, true);
                    mediaContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (nativeAdPartner != null && nativeAdPartner.equals("flurry") && nativeAd.getMediaView() != null) {
                Log.i("vmax", "add flurry media view to layout");
                try {
                    View view = (View) nativeAd.getMediaView();
                    if (view.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                    mediaContainer.removeAllViews();
                    // This branch does not null-check mediaContainer; its inner catch prints the
                    // resulting exception and rendering continues without media.
                    mediaContainer.addView(view);
                    mediaContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (vmaxMediaView != null && mediaContainer != null && nativeAdPartner != null && nativeAdPartner.equals("Vmax")) {
                Log.i("vmax", "add vmax media view to layout");
                try {
                    View view = vmaxMediaView;
                    if (view.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                    mediaContainer.removeAllViews();
                    mediaContainer.addView(vmaxMediaView);
                    mediaContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
                // From here on, images are downloaded into largeImageView. The medium and banner
                // fallbacks apply only when no Facebook media view was fetched.
                addImageDownload(nativeAd.getImageMain().getUrl(), largeImageView, 320, 200);
                largeImageView.setVisibility(View.VISIBLE);
            } else if (mediaView == null && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
                addImageDownload(nativeAd.getImageMedium().getUrl(), largeImageView, 320, 200);
                largeImageView.setVisibility(View.VISIBLE);
            } else if (mediaView == null && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
                addImageDownload(nativeAd.getImageBanner().getUrl(), largeImageView, 320, 200);
                largeImageView.setVisibility(View.VISIBLE);
            } else if (listener != null) {
                // With no usable visual and a listener present, failure is reported and nothing is
                // attached. With no listener, the empty large image is shown and rendering
                // continues.
                listener.onAttachFailed("Insufficient elements for Native Ad");
                return;
            } else {
                largeImageView.setVisibility(View.VISIBLE);
            }

            // A null partner throws here, which the outer catch turns into a cancel plus
            // onAttachFailed.
            if (nativeAdPartner.equals("facebook")) {

                // Setting adChoiceImage
                if (adChoiceView != null
                        && nativeAd.getImageAdChoice() != null
                        && nativeAd.getImageAdChoice()
                        .getUrl() != null
                        && !TextUtils.isEmpty(nativeAd
                        .getImageAdChoice().getUrl())) {
                    // Facebook ads queue a 15x15 dip ad-choice icon, hide the sponsored label
                    // while keeping its space (INVISIBLE), and remove the ad source line.
                    addImageDownload(nativeAd.getImageAdChoice()
                            .getUrl(), adChoiceView, 15, 15);
                    adChoiceView.setVisibility(View.VISIBLE);
                }

                if (sponsoredView != null) {
                    sponsoredView.setVisibility(View.INVISIBLE);
                }

                if (adSourceView != null) {
                    adSourceView.setVisibility(View.GONE);
                }

            } else if (nativeAdPartner.equals("flurry")) {

                if (adChoiceView != null
                        && nativeAd.getImageAdChoice() != null
                        && nativeAd.getImageAdChoice().getUrl() != null
                        && !TextUtils.isEmpty(nativeAd
                        .getImageAdChoice().getUrl())) {
                    addImageDownload(nativeAd.getImageAdChoice().getUrl(), adChoiceView, 15, 15);
                    adChoiceView.setVisibility(View.VISIBLE);
                }

                // Flurry ads show their sponsored text in the ad source line instead of the
                // sponsored label.
                if (adSourceView != null && nativeAd.getSponsored() != null) {
                    adSourceView.setVisibility(View.VISIBLE);
                    adSourceView.setText(nativeAd.getSponsored());
                }

                if (sponsoredView != null) {
                    sponsoredView.setVisibility(View.INVISIBLE);
                }


            } else {

                // All other partners show the sponsored label.
                if (sponsoredView != null) {
                    sponsoredView.setVisibility(View.VISIBLE);
                }

                if (adSourceView != null) {
                    adSourceView.setVisibility(View.GONE);
                }

                // Posting defers the width change until the title view has been laid out; the
                // title is then fixed to 233 dp wide.
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams;
                        layoutParams = new LinearLayout.LayoutParams(
                                Utility.convertDpToPixel(233f),
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        titleView.setLayoutParams(layoutParams);
                    }
                });

            }

            // The content is attached to the wrapper before interaction is registered, so the
            // registered views are already inside it.
            attachLayout.addView(contentLayout, layoutParams);

            registerInteraction();
            // Success is reported only after the queued images finish loading. An empty queue is
            // reported as failure. For example, a Facebook ad showing a media view but with no
            // icon URL and no ad-choice URL queues nothing, so it is reported as insufficient even
            // though its content is attached.
            if (imageDownloads != null && imageDownloads.size() != 0) {
                ImageLoader imageLoader = new ImageLoader(imageDownloads);
                imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                    @Override
                    public void onTaskDone() {
                        if (listener != null) {
                            listener.onAttachSuccess(attachLayout);
                        }
                    }

                    @Override
                    public void onTaskError() {
                        if (listener != null) {
                            listener.onAttachFailed("Native ad rendition error");
                        }
                    }
                });

                imageLoader.execute();
            } else if (listener != null) {
                listener.onAttachFailed("Insufficient elements for Native Ad");
            }
        } catch (Exception e) {
            // The cancel and the failure report here do not remove content already added to the
            // wrapper.
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(adView);
            }
            if (listener != null) {
                listener.onAttachFailed(e.getMessage());
            }
        }
    }

    /**
     * Creates the wrapper layout and attaches the native ad to it
     */
    public void setNativeAd() {
        try {
            ViewGroup.LayoutParams layoutParams;
            // Express ads start at 300x250 raw pixels, and these values are kept as-is when adView
            // is null. Other types get 300x250 dp, converted below.
            if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("EXPRESS_AD")) {
                int width = 300;
                int height = 250;

                // With nativeAdWidth equal to 1, the width becomes the full display width in
                // pixels. That requires the context to be an Activity or a MutableContextWrapper
                // around one; otherwise the cast throws and failure is reported through the catch.
                if(adView != null && adView.nativeAdWidth == 1) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    if(context instanceof MutableContextWrapper) {
                        ((Activity) ((MutableContextWrapper) context).getBaseContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    }else{
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    }
                    width = displayMetrics.widthPixels;
                }else{
                    if(adView != null) {
                        // Any other width is treated as dp, so nativeAdWidth 320 becomes
                        // convertDpToPixel(320).
                        width = Utility.convertDpToPixel(adView.nativeAdWidth);
                    }
                }

                // With nativeAdHeight equal to 2, the height wraps its content; any other value is
                // converted from dp like the width.
                if(adView != null && adView.nativeAdHeight == 2){
                    height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }else{
                    if(adView != null) {
                        height = Utility.convertDpToPixel(adView.nativeAdHeight);
                    }
                }

                layoutParams = new ViewGroup.LayoutParams(width, height);
            } else
                layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(300), Utility.convertDpToPixel(250));

            // A fresh wrapper is built on each call, and attachNativeAd fills it and reports
            // through the listener.
            RelativeLayout relativeLayout = new RelativeLayout(context);

            relativeLayout.setLayoutParams(layoutParams);

            attachNativeAd(relativeLayout);

        } catch (Exception e) {
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(adView);
            }
            if (listener != null) {
                listener.onAttachFailed(e.getMessage());
            }
        }
    }

    /**
     * @param nativeListener Used to identify if the rendering done is successful or not
     */
    public void setNativeViewListener(NativeViewListener nativeListener) {
        // The listener is read at each report, including delayed and image-loader callbacks, so
        // replacing it affects outcomes that have not fired yet.
        listener = nativeListener;
    }
}
