/*
 * Builds the on-screen view for one native ad and reports the result through a NativeViewListener.
 * setNativeAd sizes a RelativeLayout container using getAdWidth and getAdHeight, then calls
 * renderAd. renderAd picks a layout from the ad's partner string and whichever image assets the ad
 * carries, looking up layouts and view ids by resource name through inflateLayout and
 * findViewByName. Image URLs are queued in the shared imageDownloads set by renderAd,
 * renderInstallAd and handleImageSelection, then fetched by one ImageLoader whose callbacks report
 * success with the container, or report failure. Every report is guarded by a null check on
 * listener, so the listener should be set before setNativeAd for the immediate outcomes to reach
 * it.
 */
package com.dorvero.android.ads.nativeHelper.Tile;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VmaxNativeTile {

    /**
     * Taken from the ad view. It is used for resource lookups, inflation and starting the
     * ad-choice activity, and getAdWidth may cast it, or its base context, to Activity.
     */
    private Context context;
    /**
     * Created lazily by addImageDownload and never cleared in this class. Its size after a branch
     * runs decides whether an ImageLoader is started or failure is reported, so a second
     * setNativeAd on the same instance would still hold the earlier requests.
     */
    private HashSet<NativeImageDownload> imageDownloads;
    /**
     * tileView is the inflated layout that ends up inside container. mainImage and iconImage are
     * download targets, and handleImageSelection writes into mainImage, so mainImage must be
     * looked up before that call.
     */
    private View tileView = null;
    private ImageView iconImage, mainImage;
    private NativeAd nativeAd;
    /**
     * Null until setNativeAd creates it. renderAd adds tileView to it and hands it to the listener
     * on success.
     */
    private RelativeLayout container;
    private NativeViewListener listener;
    /**
     * Assigned only in the "Vmax" branch. When it is non-null there, it replaces the main image
     * and success is reported without waiting for downloads.
     */
    private VmaxNativeMediaView mediaView;
    /**
     * Supplies the context and the express-ad size settings, and is passed to
     * registerViewForInteraction and cancelRenderingNativeAd.
     */
    private VmaxAdView adView;

     /**
      * The context is read from the view at once, so view must be non-null. Nothing is built until
      * setNativeAd is called.
      */
     public VmaxNativeTile(VmaxAdView view, NativeAd nativeAd){
         this.nativeAd = nativeAd;
         this.context = view.getContext();
         this.adView = view;

     }

    /**
     * Starts from 300 dp. Only an exact, case-sensitive "EXPRESS_AD" type consults
     * adView.nativeAdWidth. The value 1 means full display width in pixels, and any other value is
     * taken as dp, e.g. 320 becomes convertDpToPixel(320).
     */
    private int getAdWidth() {
        int adWidth = Utility.convertDpToPixel(300);
        if (nativeAd.getNativeAdType() != null && (nativeAd.getNativeAdType()).equals("EXPRESS_AD")) {
            if (adView != null && adView.nativeAdWidth == 1) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                Context ctx = context;
                // The cast at the next step needs the real Activity, so a wrapper is unwrapped
                // first. A context that is not an Activity throws ClassCastException at the cast.
                if (context instanceof MutableContextWrapper) {
                    ctx = ((MutableContextWrapper) ctx).getBaseContext();
                }
                Activity a1 = (Activity) ctx;
                a1.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                adWidth = displaymetrics.widthPixels;
            } else if (adView != null) {
                adWidth = Utility.convertDpToPixel(adView.nativeAdWidth);
            }
        }
        return adWidth;
    }

    /**
     * Each call adds one request that pairs a URL with its target view and a size. Callers pass
     * 320x200 for main images, 48x48 for the icon and 15x15 for the ad-choice badge.
     */
    private void addImageDownload(String url, ImageView view, int deafultWidth, int defaultHeight){
        if (imageDownloads == null) {
            imageDownloads =  new HashSet<>();
        }
        imageDownloads.add(new NativeImageDownload(url, view, deafultWidth, defaultHeight));
    }

    /**
     * Same 300 dp default and exact "EXPRESS_AD" check as getAdWidth. Here the sentinel is 2,
     * which maps to WRAP_CONTENT (-2) rather than 2 dp; any other value is dp, e.g. 250 becomes
     * convertDpToPixel(250).
     */
    private int getAdHeight() {
        int adHeight = Utility.convertDpToPixel(300);

        if (nativeAd.getNativeAdType() != null && (nativeAd.getNativeAdType()).equals("EXPRESS_AD")) {
            if (adView != null && adView.nativeAdHeight == 2) {
                adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (adView != null) {
                adHeight = Utility.convertDpToPixel(adView.nativeAdHeight);
            }
        }
        return adHeight;
    }

    /**
     * Dispatches on the partner string. Each branch either fills container and reports through the
     * listener, or cancels the ad and reports failure. The admob express and inmobi carousel paths
     * report a separate layout instead of container.
     */
    private void renderAd(){
        TextView title, sponsored, adSource;
            Button b_installBtn=null;
            ImageView adChoice;
            new StringBuilder("Tile : Adpartner= ").append(nativeAd.getNativeAdPartner());
        // Assets are tried in this order: tile image, then main, medium and banner images. The
        // first one with a non-empty URL picks the layout.
        if (nativeAd.getNativeAdPartner() == "Vmax") {
            // Read before the asset checks so the main-image case below can use the same media
            // view.
            mediaView = (VmaxNativeMediaView) nativeAd.getMediaView();
            // With a tile image and a media view, the 300x157 layout hosts the media view. Without
            // a media view, the 300x300 tile layout shows only the downloaded tile image.
            if (nativeAd.getImageTile() != null && nativeAd.getImageTile().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())) {
                Log.i("vmax", "vmax_tile_300x300: " + mediaView);
                if (mediaView != null) {
                    tileView = inflateLayout("vmax_tile_native_300x157");
                    mainImage = (ImageView) findViewByName(tileView, "vmax_iv_main_img_cs");
                    RelativeLayout fb_media_view = (RelativeLayout) findViewByName(tileView, "fb_media_view");
                    title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
                    b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
                    title.setText(nativeAd.getTitle());
                    String buttonName = nativeAd.getCtaText();
                    if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                        b_installBtn.setText(buttonName);
                    } else {
                        b_installBtn.setVisibility(View.GONE);
                    }
                    if (mediaView != null) {
                        View view = mediaView;
                        // A View can have only one parent, and addView throws
                        // IllegalStateException otherwise. The media view is therefore detached
                        // from any earlier host before it is moved in.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        fb_media_view.removeAllViews();
                        fb_media_view.addView(mediaView);
                        fb_media_view.setVisibility(View.VISIBLE);
                        mainImage.setVisibility(View.GONE);
                    } else {
                        addImageDownload(nativeAd.getImageMain().getUrl(), mainImage, 320, 200);
                        mainImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // This layout has no title or button, so b_installBtn stays null and no
                    // clickable list is passed at registration.
                    tileView = inflateLayout("vmax_tile_300x300");
                    mainImage = (ImageView) findViewByName(tileView, "vmax_iv_tile_img_cs");

                    addImageDownload(nativeAd.getImageTile().getUrl(), mainImage, 320, 200);

                }

            } else if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
                // Reached only when no tile image URL exists. The main image fills the 300x157
                // layout unless the media view takes its place.
                Log.i("vmax", "vmax_tile_native_300x157: ");
                tileView = inflateLayout("vmax_tile_native_300x157");
                mainImage = (ImageView) findViewByName(tileView, "vmax_iv_main_img_cs");
                RelativeLayout fb_media_view = (RelativeLayout) findViewByName(tileView, "fb_media_view");
                title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
                b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
                title.setText(nativeAd.getTitle());
                String buttonName = nativeAd.getCtaText();
                if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                    b_installBtn.setText(buttonName);
                } else {
                    b_installBtn.setVisibility(View.GONE);
                }
                if (mediaView != null) {
                    View view = mediaView;
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    fb_media_view.removeAllViews();
                    fb_media_view.addView(mediaView);
                    fb_media_view.setVisibility(View.VISIBLE);
                    mainImage.setVisibility(View.GONE);
                } else {
                    addImageDownload(nativeAd.getImageMain().getUrl(), mainImage, 320, 200);
                    mainImage.setVisibility(View.VISIBLE);
                }

            } else if (nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
                Log.i("vmax", "vmax_tile_300x250");
                // In this layout the title and button are exclusive: non-empty CTA text shows the
                // button and hides the title, otherwise only the title is shown.
                tileView = inflateLayout("vmax_tile_300x250");
                mainImage = (ImageView) findViewByName(tileView, "vmax_iv_medium_img_cs");
                title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
                RelativeLayout vmax_media_view = (RelativeLayout) findViewByName(tileView, "vmax_media_view");
                b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
                String buttonName = nativeAd.getCtaText();
                if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                    b_installBtn.setText(buttonName);
                    title.setVisibility(View.GONE);
                    b_installBtn.setVisibility(View.VISIBLE);
                } else {
                    title.setText(nativeAd.getTitle());
                    title.setVisibility(View.VISIBLE);
                    b_installBtn.setVisibility(View.GONE);
                }
                mediaView = (VmaxNativeMediaView) nativeAd.getMediaView();
                if (mediaView != null) {
                    View view = mediaView;
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    vmax_media_view.removeAllViews();
                    vmax_media_view.addView(mediaView);
                    vmax_media_view.setVisibility(View.VISIBLE);
                    mainImage.setVisibility(View.GONE);
                } else {
                    addImageDownload(nativeAd.getImageMedium().getUrl(), mainImage, 320, 200);
                    mainImage.setVisibility(View.VISIBLE);
                }
            }else if (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
                // The banner image reuses the 300x157 layout, with the same exclusive title or
                // button rule as the medium case.
                Log.i("vmax", "vmax_tile_native_300x157");
                tileView = inflateLayout("vmax_tile_native_300x157");
                mainImage = (ImageView) findViewByName(tileView, "vmax_iv_main_img_cs");
                title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
                RelativeLayout vmax_media_view = (RelativeLayout) findViewByName(tileView, "vmax_media_view");
                b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
                String buttonName = nativeAd.getCtaText();
                if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                    b_installBtn.setText(buttonName);
                    title.setVisibility(View.GONE);
                    b_installBtn.setVisibility(View.VISIBLE);
                } else {
                    title.setText(nativeAd.getTitle());
                    title.setVisibility(View.VISIBLE);
                    b_installBtn.setVisibility(View.GONE);
                }
                mediaView = (VmaxNativeMediaView) nativeAd.getMediaView();
                if (mediaView != null) {
                    View view = mediaView;
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    vmax_media_view.removeAllViews();
                    vmax_media_view.addView(mediaView);
                    vmax_media_view.setVisibility(View.VISIBLE);
                    mainImage.setVisibility(View.GONE);
                } else {
                    addImageDownload(nativeAd.getImageBanner().getUrl(), mainImage, 320, 200);
                    mainImage.setVisibility(View.VISIBLE);
                }
            } else {
                // No usable image URL. The ad is cancelled and failure reported, but only when a
                // listener exists, and the return leaves container empty.
                if (listener != null) {
                    if(nativeAd!=null){
                        nativeAd.cancelRenderingNativeAd(adView);
                    }
                    listener.onAttachFailed("Cannot display Tile,Insufficient native elements.");
                }
                return;
            }




            // Only the call-to-action button is registered as clickable. The list stays null when
            // the layout had no button.
            List<View> clickableViews = null;
            if(b_installBtn!=null) {
                clickableViews = new ArrayList<>();
                clickableViews.add(b_installBtn);
            }
            // The tile is attached before any image finishes downloading, so the container handed
            // to the listener already holds the view.
            container.addView(tileView);

        // With a media view, success is immediate. Without one, an empty download set means
        // failure; otherwise the outcome waits for the loader.
        if(mediaView==null) {
            if (imageDownloads == null || imageDownloads.size() == 0) {
                if (listener != null){
                    listener.onAttachFailed("Insufficient elements for Native Ad");
                }
            } else {
                // The callbacks read listener when they fire, not when they are created.
                // onTaskDone reports container as attached and onTaskError reports a rendition
                // error.
                ImageLoader loader = new ImageLoader(imageDownloads);
                loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                    @Override
                    public void onTaskDone() {
                        if (listener != null) {
                            listener.onAttachSuccess(container);
                        }
                    }

                    @Override
                    public void onTaskError() {
                        if (listener != null) {
                            listener.onAttachFailed("Native ad rendition error");
                        }
                    }
                });
                loader.execute();
            }
        }else{
            if (listener != null) {
                listener.onAttachSuccess(container);
            }
        }
            // Registration runs after the immediate report in the media-view case and after the
            // loader starts otherwise. container is passed as both view arguments.
            nativeAd.registerViewForInteraction(adView, container, container, clickableViews);


        } else if (nativeAd.getNativeAdPartner() == "admob") {
            // Unlike getAdWidth, this check ignores case. Express ads get their own sized layout
            // tagged "Express" instead of container, and every other admob type goes to
            // renderInstallAd.
            if (nativeAd.getNativeAdType() != null && (nativeAd.getNativeAdType()).equalsIgnoreCase("EXPRESS_AD")) {
                if (adView != null) {
                    ViewGroup.LayoutParams topViewParams = new ViewGroup.LayoutParams(getAdWidth(), getAdHeight());

                    final RelativeLayout expressLayout = new RelativeLayout(context);
                    expressLayout.setLayoutParams(topViewParams);
                    expressLayout.setTag("Express");
                    nativeAd.registerViewForInteraction(adView, expressLayout, null, null);
                    // new Handler() binds to the calling thread's Looper, so renderAd must run on
                    // a thread that has one, usually the main thread. Success is posted 1000 ms
                    // later without inspecting the layout, and any exception thrown by the
                    // listener is swallowed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (listener != null) {
                                    listener.onAttachSuccess(expressLayout);
                                }
                            }catch (Exception e){

                            }

                        }
                    }, 1000);

                }
            } else {//install ad
                renderInstallAd();
            }
        }else if (nativeAd.getNativeAdPartner() == "flurry" ) {
            // The "flurry" path always uses the 300x157 layout with the main image visible. No
            // media view is used.
            tileView = inflateLayout("vmax_tile_native_300x157");
            mainImage = (ImageView) findViewByName(tileView, "vmax_iv_main_img_cs");
            adChoice = (ImageView) findViewByName(tileView, "vmax_adchoice");
            sponsored = (TextView) findViewByName(tileView, "vmax_sponsored");
            adSource = (TextView) findViewByName(tileView, "adSource");
            mainImage.setVisibility(View.VISIBLE);

            title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
            b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
            title.setText(nativeAd.getTitle());
            String buttonName = nativeAd.getCtaText();
            if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                b_installBtn.setText(buttonName);
            } else {
                b_installBtn.setVisibility(View.GONE);
            }


            // Choosing the image may itself report failure, and rendering then stops here.
            handleImageSelection();
            // handleImageSelection has already reported failure when it queued nothing. Returning
            // here avoids a second report and leaves container empty.
            if (imageDownloads == null || imageDownloads.size() == 0) {
                return;
            }
            // The ad-choice badge is queued at 15x15 only when its URL is non-empty. It joins the
            // same loader as the main image.
            if (adChoice != null && nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
                addImageDownload(nativeAd.getImageAdChoice().getUrl(),adChoice,15,15);

                adChoice.setVisibility(View.VISIBLE);
            }
            if (sponsored != null) {
                sponsored.setVisibility(View.GONE);
            }
            // Sponsor text goes into adSource while the separate sponsored label stays hidden.
            if (adSource != null && nativeAd.getSponsored() != null) {
                adSource.setVisibility(View.VISIBLE);
                adSource.setText(nativeAd.getSponsored());
            }
            List<View> clickableViews = null;
            if(b_installBtn!=null) {
                clickableViews = new ArrayList<>();
                clickableViews.add(b_installBtn);
            }
            container.addView(tileView);
            nativeAd.registerViewForInteraction(adView, container, container, clickableViews);
            if (imageDownloads == null || imageDownloads.size() == 0) {
                if (listener != null){
                    listener.onAttachFailed("Insufficient elements for Native Ad");
                }
            } else {
                ImageLoader loader = new ImageLoader(imageDownloads);
                loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                    @Override
                    public void onTaskDone() {
                        if (listener != null) {
                            listener.onAttachSuccess(container);
                        }
                    }

                    @Override
                    public void onTaskError() {
                        if (listener != null) {
                            listener.onAttachFailed("Native ad rendition error");
                        }
                    }
                });
                loader.execute();
            }
        }else if (nativeAd.getNativeAdPartner() == "facebook" ) {
            // The "facebook" path uses the 300x157 layout. Tapping the ad-choice icon opens
            // getAdChoiceUrl with an ACTION_VIEW intent through context.
            tileView = inflateLayout("vmax_tile_native_300x157");
            mainImage = (ImageView) findViewByName(tileView, "vmax_iv_main_img_cs");
            adChoice = (ImageView) findViewByName(tileView, "vmax_adchoice");
            sponsored = (TextView) findViewByName(tileView, "vmax_sponsored");
            adChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Uri uri = Uri.parse(nativeAd.getAdChoiceUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
            b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
            RelativeLayout fb_media_view = (RelativeLayout) findViewByName(tileView, "fb_media_view");
            title.setText(nativeAd.getTitle());
            String buttonName = nativeAd.getCtaText();
            if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                b_installBtn.setText(buttonName);
            } else {
                b_installBtn.setVisibility(View.GONE);
            }
            Object fbMediaView = null;
            Object object = null;
            Class<?> cls = null;
            // The media view class is loaded by reflection, so this code runs when that SDK class
            // is absent. Any exception is logged, fbMediaView stays null because it is assigned
            // last, and the image path below is used instead.
            try {
                cls = Class.forName("com.facebook.ads.MediaView");
                object = cls.getConstructor(Context.class).newInstance(context);
                fbMediaView = nativeAd.getMediaView();
            } catch (Exception ex) {
                Log.i("vmax", "VmaxNativeInfeed check mediaview class exception: " + ex.getMessage());
            }

            if (fbMediaView != null) {
                View view = (View) fbMediaView;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                fb_media_view.removeAllViews();
                // The media view returned by the ad must be a RelativeLayout, or this cast throws
                // ClassCastException.
                fb_media_view.addView((RelativeLayout) fbMediaView);
                try {
                    Class[] cArg = new Class[1];
                    cArg[0] = boolean.class;
                    // autoplay is set on the instance created by reflection above
                    cls.getDeclaredMethod("setAutoplay", cArg).invoke(object, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fb_media_view.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
            } else {
                // Without a media view this branch falls back to the same main, medium or banner
                // image selection as the other partners, returning early when none exists.
                fb_media_view.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                handleImageSelection();
                if (imageDownloads == null || imageDownloads.size() == 0) {
                    return;
                }
            }
            if (adChoice != null && nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
                addImageDownload(nativeAd.getImageAdChoice().getUrl(),adChoice,15,15);
                adChoice.setVisibility(View.VISIBLE);
            }
            if (sponsored != null) {
                sponsored.setVisibility(View.GONE);
            }
            List<View> clickableViews = null;
            if(b_installBtn!=null) {
                clickableViews = new ArrayList<>();
                clickableViews.add(b_installBtn);
            }
            container.addView(tileView);
            // Unlike the other branches, the CTA button rather than the container is passed as the
            // second view argument.
            nativeAd.registerViewForInteraction(adView, container, b_installBtn, clickableViews);
            if (imageDownloads == null || imageDownloads.size() == 0) {
                if (listener != null){
                    listener.onAttachFailed("Insufficient elements for Native Ad");
                }
            } else {
                ImageLoader loader = new ImageLoader(imageDownloads);
                loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                    @Override
                    public void onTaskDone() {
                        if (listener != null) {
                            listener.onAttachSuccess(container);
                        }
                    }

                    @Override
                    public void onTaskError() {
                        if (listener != null) {
                            listener.onAttachFailed("Native ad rendition error");
                        }
                    }
                });
                loader.execute();
            }
        }else if (nativeAd.getNativeAdPartner() == "inmobi" ) {
            // The carousel uses its own wrap-content layout instead of the shared container. Only
            // downloads already in imageDownloads decide success here; with none, success is
            // reported straight away.
            if (nativeAd.getNativeAdType() != null && (nativeAd.getNativeAdType()).equalsIgnoreCase("Inmobi Carousel")) {
                // The carousel layout is registered with no clickable list and container is not
                // touched.
                Log.i("vmax", "Attach Inmobi Carousel");
                ViewGroup.LayoutParams topViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final RelativeLayout carouselLayout = new RelativeLayout(context);
                carouselLayout.setLayoutParams(topViewParams);
                nativeAd.registerViewForInteraction(adView, carouselLayout, carouselLayout, null);
                if (imageDownloads == null || imageDownloads.size() == 0) {
                    if (listener != null){
                        listener.onAttachSuccess(carouselLayout);
                    }
                } else {
                    ImageLoader loader = new ImageLoader(imageDownloads);
                    loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                        @Override
                        public void onTaskDone() {
                            if (listener != null) {
                                listener.onAttachSuccess(carouselLayout);
                            }
                        }

                        @Override
                        public void onTaskError() {
                            if (listener != null) {
                                listener.onAttachFailed("Native ad rendition error");
                            }
                        }
                    });
                    loader.execute();
                }
            }else {
                // The non-carousel inmobi path matches the flurry layout and image handling,
                // without the ad-choice badge or sponsor text.
                tileView = inflateLayout("vmax_tile_native_300x157");
                mainImage = (ImageView) findViewByName(tileView, "vmax_iv_main_img_cs");
                mainImage.setVisibility(View.VISIBLE);

                title = (TextView) findViewByName(tileView, "vmax_iv_title_cs");
                b_installBtn = (Button) findViewByName(tileView, "vmax_iv_cta_cs");
                title.setText(nativeAd.getTitle());
                String buttonName = nativeAd.getCtaText();
                if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                    b_installBtn.setText(buttonName);
                } else {
                    b_installBtn.setVisibility(View.GONE);
                }


                handleImageSelection();
                if (imageDownloads == null || imageDownloads.size() == 0) {
                    return;
                }
                List<View> clickableViews = null;
                if (b_installBtn != null) {
                    clickableViews = new ArrayList<>();
                    clickableViews.add(b_installBtn);
                }
                container.addView(tileView);
                nativeAd.registerViewForInteraction(adView, container, container, clickableViews);
                if (imageDownloads == null || imageDownloads.size() == 0) {
                    if (listener != null) {
                        listener.onAttachFailed("Insufficient elements for Native Ad");
                    }
                } else {
                    ImageLoader loader = new ImageLoader(imageDownloads);
                    loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                        @Override
                        public void onTaskDone() {
                            if (listener != null) {
                                listener.onAttachSuccess(container);
                            }
                        }

                        @Override
                        public void onTaskError() {
                            if (listener != null) {
                                listener.onAttachFailed("Native ad rendition error");
                            }
                        }
                    });
                    loader.execute();
                }
            }
        }else{
            // Unrecognised partner: cancel and report failure, both only when a listener exists.
            if (listener != null) {
                if(nativeAd!=null){
                    nativeAd.cancelRenderingNativeAd(adView);
                }
                listener.onAttachFailed("Cannot display Tile,Insufficient native elements.");
            }
        }
    }

        /**
         * Only the "APP_INSTALL_AD" type is drawn. The main image is preferred over the medium one
         * and the icon is always queued. Any exception, such as a null icon, is caught and
         * printed, so the listener hears nothing in that case.
         */
        private void renderInstallAd() {
            try {
                TextView title;
                Button b_installBtn;

                String nativeAdType=null;

                if(nativeAd!=null && nativeAd.getNativeAdType()!=null) {
                    try {
                        nativeAdType = nativeAd.getNativeAdType();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (nativeAdType != null && nativeAdType.equals("APP_INSTALL_AD")) {
                    Log.i("vmax", "load native intall tile ad");
                    // The layout's root must be a NativeAppInstallAdView, or this cast throws and
                    // the outer catch ends rendering silently.
                    NativeAppInstallAdView installAdView = (NativeAppInstallAdView) inflateLayout("vmax_tile_admob_native");
                    mainImage = (ImageView) findViewByName(installAdView, "vmax_iv_main_img_cs");
                    iconImage = (ImageView) findViewByName(installAdView, "vmax_tile_iv_icon");
                    title = (TextView) findViewByName(installAdView, "vmax_iv_title_cs");
                    b_installBtn = (Button) findViewByName(installAdView, "vmax_iv_cta_cs");
                    title.setText(nativeAd.getTitle());
                    String buttonName = nativeAd.getCtaText();
                    if (buttonName != null && !TextUtils.isEmpty(buttonName)) {
                        b_installBtn.setText(buttonName);
                    } else {
                        b_installBtn.setVisibility(View.GONE);
                    }

                    if(nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
                        addImageDownload(nativeAd.getImageMain().getUrl(), mainImage, 320, 200);
                    }else if(nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
                        addImageDownload(nativeAd.getImageMedium().getUrl(), mainImage, 320, 200);
                    }
                    addImageDownload(nativeAd.getIcon().getUrl(),iconImage,48,48);

                    // Marks which child acts as the call-to-action for the install ad view.
                    installAdView.setCallToActionView(b_installBtn);
                    tileView = installAdView;
                    container.addView(tileView);
                    // The install ad view itself, not container, is passed as the second view
                    // argument, with no clickable list.
                    nativeAd.registerViewForInteraction(adView, container, installAdView, null);
                    if (imageDownloads == null || imageDownloads.size() == 0) {
                        if (listener != null){
                            listener.onAttachFailed("Insufficient elements for Native Ad");
                        }
                    } else {
                        ImageLoader loader = new ImageLoader(imageDownloads);
                        loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                            @Override
                            public void onTaskDone() {
                                if (listener != null) {
                                    listener.onAttachSuccess(container);
                                }
                            }

                            @Override
                            public void onTaskError() {
                                if (listener != null) {
                                    listener.onAttachFailed("Native ad rendition error");
                                }
                            }
                        });
                        loader.execute();
                    }
                } else {
                    // Any other non-express admob type is cancelled and reported as lacking native
                    // elements.
                    if (listener != null){
                       if(nativeAd!=null){
                            nativeAd.cancelRenderingNativeAd(adView);
                        }
                        listener.onAttachFailed("Cannot display Tile,Insufficient native elements.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }




    }

    /**
     * Resolves the id by name in the context's package. getIdentifier returns 0 for an unknown
     * name, and the callers then cast and use the result without a null check.
     */
    View findViewByName(View layout,String pId){
        int mResId= context.getResources().getIdentifier(pId,"id",context.getPackageName());
        return layout.findViewById(mResId);
    }

    /**
     * Inflates with no parent, so the root's XML layout params are not applied until
     * container.addView attaches it. An unknown name resolves to 0, and inflate then throws
     * Resources.NotFoundException.
     */
    View inflateLayout(String  pId){
        LayoutInflater li= LayoutInflater.from(context);
        int mResId= context.getResources().getIdentifier(pId,"layout",context.getPackageName());
        return li.inflate(mResId,null,false);

    }

    /**
     * Picks the main image, then medium, then banner, which differs from the Vmax order that tries
     * the tile image first. It queues one 320x200 download into mainImage. With none it cancels
     * and reports failure only if a listener exists, leaving imageDownloads empty so callers
     * return.
     */
    public void handleImageSelection(){
        if(nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
            addImageDownload(nativeAd.getImageMain().getUrl(), mainImage, 320, 200);
        }else if(nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
            addImageDownload(nativeAd.getImageMedium().getUrl(), mainImage, 320, 200);
        }else if(nativeAd.getImageBanner()!=null && nativeAd.getImageBanner().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
            addImageDownload(nativeAd.getImageBanner().getUrl(), mainImage, 320, 200);
        }else{
            if (listener != null){
                if(nativeAd!=null){
                    nativeAd.cancelRenderingNativeAd(adView);
                }
                listener.onAttachFailed("Cannot display Tile,Insufficient native elements.");
            }
        }
    }

    /**
     * A new container is made on every call, and it must exist before renderAd because every
     * branch adds to it or reports it. Its tag "Tile" separates it from the "Express" layout built
     * for admob express ads.
     */
    public void setNativeAd() {
        ViewGroup.LayoutParams topViewParams = new ViewGroup.LayoutParams(getAdWidth(),getAdHeight());
        container = new RelativeLayout(context);
        container.setLayoutParams(topViewParams);
        container.setTag("Tile");
        renderAd();

    }
    /**
     * Read at each report rather than captured, so the listener should be in place before
     * setNativeAd for the immediate outcomes to reach it.
     */
    public void setNativeViewListener(NativeViewListener listener) {
        this.listener = listener;
    }

}
