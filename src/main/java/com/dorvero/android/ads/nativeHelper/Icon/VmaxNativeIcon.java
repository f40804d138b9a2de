/*
 * Shows a native ad as a small tappable image that opens a full-screen popup with the ad's title,
 * description, call-to-action, images or video. It works in plain Android apps and also when
 * VmaxAdView reports Unity or Cocos2d. Rendering picks image URLs from the NativeAd, inflates one
 * portrait and one landscape layout, and lets bindViews fill both and hand every queued image to
 * one ImageLoader, whose outcome reaches the NativeViewListener. Showing moves the media view into
 * the layout for the current orientation and opens the PopupWindow after a short delay. Rotation
 * callbacks dismiss and reopen it. Set the listener and image element before rendering.
 */
package com.dorvero.android.ads.nativeHelper.Icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView.VmaxNativeVideoViewListener;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VmaxNativeIcon {

    /**
     * Partner name read from the ad in the constructor. It is compared case-sensitively with
     * "facebook", "Vmax", "admob" and "flurry" to choose media handling, badge visibility,
     * close-button sizing and click registration. A null partner falls through to the generic
     * branches everywhere.
     */
    private String adPartner;
    /**
     * Host view. Its context supplies resources, the layout inflater and the activity behind the
     * popup, and it is the anchor that showAtLocation centres the popup over.
     */
    private VmaxAdView adView;
    private NativeAd nativeAd;

    /**
     * The *Layout fields are the inflated popup layouts that setContentView receives. bindViews
     * copies the same objects into the *Root fields, and those roots are what
     * registerViewForInteraction is given.
     */
    private RelativeLayout portraitRoot, portraitLayout, landscapeRoot, landscapeLayout;

    /**
     * Container that receives the small clickable image in the plain Android path and is passed
     * back through onAttachSuccess. Only renderAd sets it, so the Unity and Cocos2d path reports
     * onAttachSuccess(null) instead.
     */
    private ViewGroup adContainer;

    /**
     * Badge texts. bindViews decides from adPartner which ones are visible and which one carries
     * the ad's sponsored string.
     */
    private TextView sponsoredText, sponsoredLandscapeText, adSourceText, adSourceLandscapeText;

    /**
     * Call-to-action buttons. bindViews fills them from ctaString, and registerViewsForInteraction
     * passes them to the NativeAd as clickable views.
     */
    private Button portraitCtaButton, landscapeCtaButton;

    /**
     * Receives attach success or failure. Every callback site checks it for null, so results
     * produced before it is set are dropped without notice.
     */
    private NativeViewListener viewListener;

    private ImageView portraitMainImage, portraitIconImage, portraitAdChoiceImage, landscapeMainImage, landscapeIconImage, landscapeAdChoiceImage;

    /**
     * Close button of the portrait layout. For partners other than facebook, flurry and admob its
     * layout params are replaced with a fixed size and margin after layout.
     */
    private ImageView closeButton;

    /**
     * True when the larger layouts suffixed 480 were inflated. bindViews uses them to choose
     * between two dp margins for the close button and two widths for the landscape title.
     */
    private boolean isLargePortraitLayout, isLargeLandscapeLayout;

    /**
     * Small image placed in adContainer whose tap opens the popup. It is created only when neither
     * Unity nor Cocos2d is present.
     */
    private ImageView popupImageView;

    /**
     * Every image request to fetch, created lazily by queueImageDownload and consumed by the
     * ImageLoader in bindViews. Nothing in this class removes entries, so later queueing from the
     * orientation methods adds to the same set.
     */
    private HashSet<NativeImageDownload> imageDownloads;

    /**
     * isOrientationChanging is set by the rotation callbacks and cleared by the next dismiss.
     * isPopupShown makes registerViewsForInteraction run on the first opening only.
     */
    private boolean isOrientationChanging, isPopupShown;

    /**
     * Display size in pixels, read once in the constructor in whatever orientation the device had
     * then. It is not refreshed on rotation.
     */
    private int screenWidth, screenHeight;

    /**
     * Views with the id fb_media_view in each layout. The Facebook or Vmax media view is detached
     * and moved into the container that matches the orientation being shown.
     */
    private RelativeLayout portraitMediaContainer, landscapeMediaContainer;

    /**
     * Description views, made visible only for CONTENT_AD ads, which hide the media containers and
     * main images instead.
     */
    private TextView descTextPortraitLayout, descTextLandscapeLayout;

    /**
     * Copies of the screen size from the constructor. renderAd and renderAdWithStyle use them to
     * pick the landscape layout.
     */
    private int popupHeight, popupWidth;

    /**
     * Text copied from the NativeAd during rendering and written into both layouts by bindViews.
     * An empty or null ctaString hides the portrait button.
     */
    private String titleString = "", ctaString = "", descString = "";

    private PopupWindow popupWindow;

    private Context context;

    /**
     * Size for the small clickable image. It is set only by setNativeAd before renderAd runs and
     * is applied to popupImageView in bindViews.
     */
    private ViewGroup.LayoutParams imageLayoutParams;

    /**
     * The com.facebook.ads.MediaView class, loaded by reflection so the Facebook SDK stays
     * optional. It is null when the class cannot be loaded, and it is used only to look up
     * setAutoplay.
     */
    private Class mediaViewClass = null;

    /**
     * Instance built in the constructor. The reflective setAutoplay(true) calls in the media
     * layout methods are made on this object.
     */
    private Object instanceMediaView = null;

    /**
     * Media views returned by nativeAd.getMediaView. They are filled only when
     * isMediaViewAvailable is true and are used as Views and RelativeLayouts when the partner is
     * facebook.
     */
    private Object facebookPortraitMedia = null;

    private Object facebookLandscapeMedia = null;

    private String iconPopupStyleName = "vmax_iconPopup";

    /**
     * Null until setIconStyleName is called. renderAdWithStyle reads it: null gives an empty
     * ColorDrawable background, a non-empty name gives that style's background, and an empty
     * string keeps the current background.
     */
    private String iconPopupStyleNameCustom = null;

    /**
     * Vmax video views, taken from the ad only when the partner is "Vmax". Their listeners close
     * and reopen the popup as the video is maximised and minimised.
     */
    private VmaxNativeMediaView vmaxPortraitMedia = null;

    private VmaxNativeMediaView vmaxLandscapeMedia = null;

    /**
     * Which ad image becomes the clickable image. The default is "imageIcon", and setImageElement
     * changes it.
     */
    private String iconImage = "imageIcon";

    /**
     * Becomes true only after showAtLocation succeeds, and false on the close button, the Back key
     * or the setter. Dismissals caused by rotation or video maximising leave it unchanged.
     */
    private boolean isPopupVisibleOnScreen = false;

    /**
     * Each args array holds [url, width, height] for queueImageDownload. A null at index 0 means
     * no image was chosen for that slot, and bindViews checks that before queueing.
     */
    private Object[] imageClickableArgs = new Object[3];

    private Object[] imageArgs = new Object[3];

    private Object[] imageAdChoiceArgs = new Object[3];

    /**
     * Set in the constructor from whether MediaView could be loaded and instantiated. When false,
     * the Facebook media fields stay null.
     */
    private boolean isMediaViewAvailable;

    private Object[] imageIconArgs = new Object[3];

    /**
     * Prepares the layout for the current configuration orientation before it is shown. CONTENT_AD
     * ads show descriptions and hide all media. Otherwise Facebook or Vmax media is moved into the
     * matching container, and failing both, the main images are revealed. showPopUp calls it only
     * while the popup is closed, and onConfigurationChanged calls it after dismissing.
     */
    private void setMediaLayout() {
        Log.i("vmax", "setMediaLayout");
        try{
            // The CONTENT_AD branch updates both layouts at once, so a later rotation needs no
            // further change for this ad type.
            if(nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("CONTENT_AD")){
            descTextPortraitLayout.setVisibility(View.VISIBLE);
            descTextLandscapeLayout.setVisibility(View.VISIBLE);
            portraitMediaContainer.setVisibility(View.GONE);
            landscapeMediaContainer.setVisibility(View.GONE);
            portraitMainImage.setVisibility(View.GONE);
            landscapeMainImage.setVisibility(View.GONE);
            }else {
                descTextPortraitLayout.setVisibility(View.GONE);
                descTextLandscapeLayout.setVisibility(View.GONE);
                // The Facebook branch needs both media objects and both containers. If any of them
                // is missing, control falls to the Vmax check and then to the main-image fallback.
                if(adPartner != null && adPartner.equals("facebook") && facebookPortraitMedia != null && facebookLandscapeMedia != null && portraitMediaContainer != null && landscapeMediaContainer != null){
                    try {
                        if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            View fbView = (View)facebookPortraitMedia;
                            // A View can have only one parent, and addView throws if it still has
                            // one. Detaching first also pulls the view out of the other
                            // orientation's container after a rotation.
                            if(fbView.getParent() != null) {
                                ((ViewGroup) fbView.getParent()).removeView(fbView);
                            }
                            portraitMediaContainer.removeAllViews();
                            portraitMediaContainer.addView((RelativeLayout)facebookPortraitMedia);
                            Class<?>[] cArgs = new Class[1];
                            cArgs[0] = boolean.class;
                            // setAutoplay(boolean) is found by reflection. If it is missing or the
                            // call fails, the catch below skips the setVisibility that follows, so
                            // the container keeps its previous visibility.
                            Method x = mediaViewClass.getDeclaredMethod("setAutoplay", cArgs);
                            x.invoke(instanceMediaView, true);
                            portraitMediaContainer.setVisibility(View.VISIBLE);
                        } else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            View fbView = (View)facebookLandscapeMedia;
                            if(fbView.getParent() != null) {
                                ((ViewGroup) fbView.getParent()).removeView(fbView);
                            }
                            landscapeMediaContainer.removeAllViews();
                            landscapeMediaContainer.addView((RelativeLayout)facebookLandscapeMedia);
                            Class<?>[] cArgs = new Class[1];
                            cArgs[0] = boolean.class;
                            Method x = mediaViewClass.getDeclaredMethod("setAutoplay", cArgs);
                            x.invoke(instanceMediaView, true);
                            landscapeMediaContainer.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(adPartner != null && adPartner.equals("Vmax") && vmaxPortraitMedia != null && vmaxLandscapeMedia != null && portraitMediaContainer != null && landscapeMediaContainer != null) {
                    try {
                        if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            Log.i("vmax", "add vmax media view to portrait layout");
                            View vmaxCustomView = (View)vmaxPortraitMedia;
                            if(vmaxCustomView.getParent() != null) {
                                ((ViewGroup) vmaxCustomView.getParent()).removeView(vmaxCustomView);
                            }
                            // Resumes the playback that the dismiss listener paused when the popup
                            // last closed, then reattaches the view and gives it focus.
                            vmaxPortraitMedia.handleResumeVideo();
                            portraitMediaContainer.removeAllViews();
                            portraitMediaContainer.addView(vmaxPortraitMedia);
                            vmaxPortraitMedia.requestFocus();
                            portraitMediaContainer.setVisibility(View.VISIBLE);
                        } else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Log.i("vmax", "add vmax media view to landscape layout");
                            View vmaxCustomView = (View)vmaxLandscapeMedia;
                            if(vmaxCustomView.getParent() != null) {
                                ((ViewGroup) vmaxCustomView.getParent()).removeView(vmaxCustomView);
                            }
                            vmaxLandscapeMedia.handleResumeVideo();
                            landscapeMediaContainer.removeAllViews();
                            landscapeMediaContainer.addView(vmaxLandscapeMedia);
                            vmaxLandscapeMedia.requestFocus();
                            landscapeMediaContainer.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.i("vmax", "Exception in popup: "+e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // Fallback when no partner media applies. The main images were already queued
                    // in bindViews, so they are only made visible here, and only when a main image
                    // URL was chosen.
                    if (portraitMainImage != null && imageArgs[0] != null) {
                        portraitMainImage.setVisibility(View.VISIBLE);
                    }
                    if (landscapeMainImage != null && imageArgs[0] != null) {
                        landscapeMainImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            Log.i("vmax", "Exception in popup: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Rotation variant used by onOrientationChangedToLandscape. It follows setMediaLayout but
     * always targets the landscape container without reading the configuration, and in the image
     * fallback it queues the main image again for both image views.
     */
    private void setLandscapeMediaLayout() {
        try{
            if(nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("CONTENT_AD")){
                descTextPortraitLayout.setVisibility(View.VISIBLE);
                descTextLandscapeLayout.setVisibility(View.VISIBLE);
                portraitMediaContainer.setVisibility(View.GONE);
                landscapeMediaContainer.setVisibility(View.GONE);
                portraitMainImage.setVisibility(View.GONE);
                landscapeMainImage.setVisibility(View.GONE);
            }else {
                descTextPortraitLayout.setVisibility(View.GONE);
                descTextLandscapeLayout.setVisibility(View.GONE);
                if(adPartner != null && adPartner.equals("facebook") && facebookPortraitMedia != null && facebookLandscapeMedia != null && portraitMediaContainer != null && landscapeMediaContainer != null){
                    try {
                        View fbView = (View)facebookLandscapeMedia;
                        if(fbView.getParent() != null) {
                            ((ViewGroup) fbView.getParent()).removeView(fbView);
                        }
                        landscapeMediaContainer.removeAllViews();
                        landscapeMediaContainer.addView((RelativeLayout)facebookLandscapeMedia);
                        Class<?>[] cArgs = new Class[1];
                        cArgs[0] = boolean.class;
                        Method x = mediaViewClass.getDeclaredMethod("setAutoplay", cArgs);
                        x.invoke(instanceMediaView, true);
                        landscapeMediaContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(adPartner != null && adPartner.equals("Vmax") && vmaxLandscapeMedia != null && landscapeMediaContainer != null) {
                    try {
                        Log.i("vmax", "add vmax media view to landscape layout");
                        View vmaxCustomView = (View)vmaxLandscapeMedia;
                        if(vmaxCustomView.getParent() != null) {
                            ((ViewGroup) vmaxCustomView.getParent()).removeView(vmaxCustomView);
                        }
                        vmaxLandscapeMedia.handleResumeVideo();
                        landscapeMediaContainer.removeAllViews();
                        landscapeMediaContainer.addView(vmaxLandscapeMedia);
                        vmaxLandscapeMedia.requestFocus();
                        landscapeMediaContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (portraitMainImage != null && imageArgs[0] != null) {
                        // Adds a second request for the same URL to the shared download set.
                        // Nothing in this method starts a loader, and whether the set keeps both
                        // entries depends on NativeImageDownload's equals.
                        queueImageDownload((String) imageArgs[0], portraitMainImage, (int) imageArgs[1], (int) imageArgs[2]);
                        portraitMainImage.setVisibility(View.VISIBLE);
                    }
                    if (landscapeMainImage != null && imageArgs[0] != null) {
                        queueImageDownload((String) imageArgs[0], landscapeMainImage, (int) imageArgs[1], (int) imageArgs[2]);
                        landscapeMainImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setLandscapeMediaLayout for onOrientationChangedToPortrait. It always targets the
     * portrait container, and in the image fallback it requeues the main image for both views.
     */
    private void setPortraitMediaLayout() {
        try{
            if(nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equals("CONTENT_AD")){
                descTextPortraitLayout.setVisibility(View.VISIBLE);
                descTextLandscapeLayout.setVisibility(View.VISIBLE);
                portraitMediaContainer.setVisibility(View.GONE);
                landscapeMediaContainer.setVisibility(View.GONE);
                portraitMainImage.setVisibility(View.GONE);
                landscapeMainImage.setVisibility(View.GONE);
            }else {
                descTextPortraitLayout.setVisibility(View.GONE);
                descTextLandscapeLayout.setVisibility(View.GONE);
                if(adPartner != null && adPartner.equals("facebook") && facebookPortraitMedia != null && facebookLandscapeMedia != null && portraitMediaContainer != null && landscapeMediaContainer != null){
                    try {
                        View fbView = (View)facebookPortraitMedia;
                        if(fbView.getParent() != null) {
                            ((ViewGroup) fbView.getParent()).removeView(fbView);
                        }
                        portraitMediaContainer.removeAllViews();
                        portraitMediaContainer.addView((RelativeLayout)facebookPortraitMedia);
                        Class<?>[] cArgs = new Class[1];
                        cArgs[0] = boolean.class;
                        Method x = mediaViewClass.getDeclaredMethod("setAutoplay", cArgs);
                        x.invoke(instanceMediaView, true);
                        portraitMediaContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(adPartner != null && adPartner.equals("Vmax") && vmaxPortraitMedia != null && portraitMediaContainer != null) {
                    try {
                        Log.i("vmax", "add vmax media view to portrait layout");
                        View vmaxCustomView = (View)vmaxPortraitMedia;
                        if(vmaxCustomView.getParent() != null) {
                            ((ViewGroup) vmaxCustomView.getParent()).removeView(vmaxCustomView);
                        }
                        vmaxPortraitMedia.handleResumeVideo();
                        portraitMediaContainer.removeAllViews();
                        portraitMediaContainer.addView(vmaxPortraitMedia);
                        vmaxPortraitMedia.requestFocus();
                        portraitMediaContainer.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (portraitMainImage != null && imageArgs[0] != null) {
                        queueImageDownload((String) imageArgs[0], portraitMainImage, (int) imageArgs[1], (int) imageArgs[2]);
                        portraitMainImage.setVisibility(View.VISIBLE);
                    }
                    if (landscapeMainImage != null && imageArgs[0] != null) {
                        queueImageDownload((String) imageArgs[0], landscapeMainImage, (int) imageArgs[1], (int) imageArgs[2]);
                        landscapeMainImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the partner and context, probes for the Facebook MediaView class, builds the
     * full-screen popup and records the screen size. The adView context must be an Activity or a
     * MutableContextWrapper around one, otherwise the cast below throws ClassCastException out of
     * the constructor.
     */
    public VmaxNativeIcon(VmaxAdView iconView, NativeAd nAd) {
        nativeAd = nAd;
        adPartner = nativeAd.getNativeAdPartner();
        Log.i("vmax", "nativeAdPartner: "+adPartner);
        adView = iconView;
        context = adView.getContext();
        try {
            // Class.forName throws when the Facebook SDK is absent. The catch then records that
            // media views cannot be used and clears both reflective fields.
            mediaViewClass = Class.forName("com.facebook.ads.MediaView");
            instanceMediaView = mediaViewClass.getConstructor(Context.class).newInstance(adView.getContext());
            isMediaViewAvailable = true;
        } catch (Exception e) {
            Log.i("vmax", "VmaxNativeIcon check mediaview class exception: "+e.getMessage());
            isMediaViewAvailable = false;
            mediaViewClass = null;
            instanceMediaView = null;
        }

        // The popup is focusable and covers the whole window. adView is its content only until
        // showPopUp or a rotation callback sets one of the inflated layouts.
        popupWindow = new PopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        // Default background comes from the app style vmax_iconPopup. getStyleBackground returns a
        // plain ColorDrawable when that style is missing.
        Drawable backgroundColor = getStyleBackground("vmax_iconPopup");
        popupWindow.setBackgroundDrawable(backgroundColor);

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("vmax", "native icon popup dismissed");
                // When a Vmax video has gone full screen, onVideoMaximised dismissed the popup
                // itself, so returning here keeps that video playing. In landscape the landscape
                // view's flag is checked first, and if it is not set the portrait view's flag is
                // still checked.
                if(adPartner != null && adPartner.equals("Vmax") && vmaxPortraitMedia != null && portraitMediaContainer != null && landscapeMediaContainer != null && vmaxLandscapeMedia != null){
                    if(adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && vmaxLandscapeMedia.isFullscreen){
                        return;
                    }else if(vmaxPortraitMedia.isFullscreen){
                        return;
                    }
                }
                if (isOrientationChanging) {
                    isOrientationChanging = false;
                }
                // Pauses the video of the orientation now in effect whenever the popup closes. The
                // media layout methods resume it through handleResumeVideo on the next opening.
                if(adPartner != null && adPartner.equals("Vmax") && vmaxPortraitMedia != null && portraitMediaContainer != null && landscapeMediaContainer != null && vmaxLandscapeMedia != null) {
                    if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        vmaxLandscapeMedia.handlePauseVideo();
                    }else{
                        vmaxPortraitMedia.handlePauseVideo();
                    }
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = null;
        // MutableContextWrapper hides the real activity as its base context, so the activity is
        // unwrapped before its WindowManager is used.
        if(adView.getContext() instanceof MutableContextWrapper){
            activity = (Activity)((MutableContextWrapper) adView.getContext()).getBaseContext();
        }else {
            activity = (Activity)adView.getContext();
        }
        // The metrics reflect the orientation at construction. For example, a phone held upright
        // with a 1080 by 1920 display gives screenWidth 1080 and screenHeight 1920 for the life of
        // this object.
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
		screenWidth = metrics.widthPixels;
        Log.i("vmax", "Icon device width: " + screenWidth);
        screenHeight = metrics.heightPixels;
        Log.i("vmax", "Icon device height: " + screenHeight);
            popupHeight = screenHeight;
            popupWidth = screenWidth;
    }

    /**
     * Picks the image for the popup's own icon slot. The ad icon is used at 48x48 when it has a
     * URL, otherwise the first of main, medium, banner and tile with a URL is used at 320x200.
     * When none has a URL the array is left unchanged, and bindViews then skips the icon views.
     */
    private void loadIconImageArgs() {
        if(nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())){
            imageIconArgs[0] = nativeAd.getIcon().getUrl();
            imageIconArgs[1] = 48;
            imageIconArgs[2] = 48;
        }else if(nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
            imageIconArgs[0] = nativeAd.getImageMain().getUrl();
            imageIconArgs[1] = 320;
            imageIconArgs[2] = 200;
        }else if(nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
            imageIconArgs[0] = nativeAd.getImageMedium().getUrl();
            imageIconArgs[1] = 320;
            imageIconArgs[2] = 200;
        }else if(nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())){
            imageIconArgs[0] = nativeAd.getImageBanner().getUrl();
            imageIconArgs[1] = 320;
            imageIconArgs[2] = 200;
        }else if(nativeAd.getImageTile() != null && nativeAd.getImageTile().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())){
            imageIconArgs[0] = nativeAd.getImageTile().getUrl();
            imageIconArgs[1] = 320;
            imageIconArgs[2] = 200;
        }
    }

    /**
     * Plain Android render path, called by setNativeAd with a new container. It resolves the
     * clickable image from iconImage, then the main image, media views, texts and AdChoices image,
     * inflates both layouts sized by the screen, and hands them to bindViews. A missing selected
     * image or any exception cancels rendering and reports onAttachFailed.
     */
    private void renderAd(ViewGroup parent) {
        try {
            // Add image args.
            adContainer = parent;

            // Example: with iconImage "imageMain" and a main image URL, imageClickableArgs becomes
            // [url, 320, 200]. With "imageBanner" but no banner URL, no branch matches, so
            // rendering is cancelled with the message "Cannot display imageBanner ,Insufficient
            // native elements.".
            if(iconImage.equals("imageIcon") && nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())){
                imageClickableArgs[0] = nativeAd.getIcon().getUrl();
                imageClickableArgs[1] = 48;
                imageClickableArgs[2] = 48;
                loadIconImageArgs();
            }else if(iconImage.equals("imageMain") && nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
                imageClickableArgs[0] = nativeAd.getImageMain().getUrl();
                imageClickableArgs[1] = 320;
                imageClickableArgs[2] = 200;
                loadIconImageArgs();
            }else if(iconImage.equals("imageMedium") && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
                imageClickableArgs[0] = nativeAd.getImageMedium().getUrl();
                imageClickableArgs[1] = 320;
                imageClickableArgs[2] = 200;
                loadIconImageArgs();
            }else if(iconImage.equals("imageBanner") && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())){
                imageClickableArgs[0] = nativeAd.getImageBanner().getUrl();
                imageClickableArgs[1] = 320;
                imageClickableArgs[2] = 200;
                loadIconImageArgs();
            }else if(iconImage.equals("imageTile") && nativeAd.getImageTile() != null && nativeAd.getImageTile().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())){
                imageClickableArgs[0] = nativeAd.getImageTile().getUrl();
                imageClickableArgs[1] = 320;
                imageClickableArgs[2] = 200;
                loadIconImageArgs();
            }else {
                // the selected image element is not available
                if (nativeAd != null) {
                    nativeAd.cancelRenderingNativeAd(adView);
                }
                if (viewListener != null) {
                    viewListener.onAttachFailed("Cannot display "+iconImage+" ,Insufficient native elements.");
                }
                return;
            }
            // main image will come first for image downloading any case.
            if(nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
				imageArgs[0] = nativeAd.getImageMain().getUrl();
				imageArgs[1] = 320;
				imageArgs[2] = 200;
            }

            // Both Facebook fields get their own getMediaView call. An exception there leaves them
            // null, so the image fallback below applies.
            if(isMediaViewAvailable){
                try{
                    facebookPortraitMedia = nativeAd.getMediaView();
                    facebookLandscapeMedia = nativeAd.getMediaView();
                }catch (Exception e){
                    facebookPortraitMedia = null;
                    facebookLandscapeMedia = null;
                }
            }else{
                facebookPortraitMedia = null;
                facebookLandscapeMedia = null;
            }
            // For the "Vmax" partner the media view must be a VmaxNativeMediaView, otherwise the
            // cast throws into the outer catch, which cancels rendering.
            if(adPartner != null && adPartner.equals("Vmax") && nativeAd.getMediaView() != null){
                vmaxPortraitMedia = (VmaxNativeMediaView)nativeAd.getMediaView();
                vmaxLandscapeMedia = (VmaxNativeMediaView)nativeAd.getMediaView();

                // Maximising dismisses the popup, and the dismiss listener sees isFullscreen and
                // skips pausing, then playback resumes. Minimising reopens the popup through the
                // show method for the current host: Unity, Cocos2d or plain Android.
                vmaxPortraitMedia.setVmaxNativeVideoViewListener(new VmaxNativeVideoViewListener() {
                    @Override
                    public void onVideoMaximised() {
                        dismissExpandView();
                        vmaxPortraitMedia.handleResumeVideo();
                    }

                    @Override
                    public void onVideoMinimized() {
                        Log.i("vmax", "onVideoMinimized");
                        if(VmaxAdView.isUnityPresent){
                            showUnityNativeIconAd();
                        }
                        else if(VmaxAdView.isCocos2dPresent){
                            showCocos2dNativeIconAd();
                        }else{
                            showIconAd();
                        }

                    }
                    @Override
                    public void didVideoInteracted() {
                        Log.i("vmax", "didVideoInteracted");
                    }
                });

                vmaxLandscapeMedia.setVmaxNativeVideoViewListener(new VmaxNativeVideoViewListener() {
                    @Override
                    public void onVideoMaximised() {
                        dismissExpandView();
                        vmaxLandscapeMedia.handleResumeVideo();
                    }

                    @Override
                    public void onVideoMinimized() {
                        Log.i("vmax", "onVideoMinimized");
                        if(VmaxAdView.isUnityPresent){
                            showUnityNativeIconAd();
                        }
                        else if(VmaxAdView.isCocos2dPresent){
                            showCocos2dNativeIconAd();
                        }else{
                            showIconAd();
                        }

                    }
                    @Override
                    public void didVideoInteracted() {
                        Log.i("vmax", "didVideoInteracted");
                    }
                });
            }

            // With Facebook media present no fallback image is taken. Otherwise a missing main
            // image falls back to medium, then banner. Example: no main image but medium and
            // banner URLs gives imageArgs = [medium url, 320, 200].
            if(facebookPortraitMedia != null && facebookLandscapeMedia != null){
                // get fb media image
                Log.i("vmax", "get fb media image");
            }else if(imageArgs[0] == null && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
                Log.i("vmax", "get other image: Medium");
                imageArgs[0] = nativeAd.getImageMedium().getUrl();
                imageArgs[1] = 320;
                imageArgs[2] = 200;
            }else if(imageArgs[0] == null && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())){
                Log.i("vmax", "get other image: Banner");
                imageArgs[0] = nativeAd.getImageBanner().getUrl();
                imageArgs[1] = 320;
                imageArgs[2] = 200;
            }

            // getting text elements
            titleString = nativeAd.getTitle();
            ctaString = nativeAd.getCtaText();
            // The AdChoices badge is queued at 15x15, but only facebook and flurry partners get it
            // downloaded in bindViews.
            if(nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
                imageAdChoiceArgs[0] = nativeAd.getImageAdChoice().getUrl();
                imageAdChoiceArgs[1] = 15;
                imageAdChoiceArgs[2] = 15;
            }
            descString = nativeAd.getDesc();

            // create new layout from XML
            LayoutInflater inflater = (LayoutInflater) adView
                    .getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The small portrait layout is chosen only when both sides are at most 480 px.
            // Example: 480 by 800 has a height above 480, so vmax_icon_480 is inflated and
            // isLargePortraitLayout becomes true.
            if (screenWidth <= 480 && screenHeight <= 480) {
                isLargePortraitLayout = false;
                Log.i("vmax", "Load 240x320 icon popup Ad");
                portraitLayout = (RelativeLayout) inflater.inflate(adView
                                .getContext()
                                .getResources()
                                .getIdentifier("vmax_icon", "layout",
                                        adView.getContext().getPackageName()),
                        null);
            } else {
                Log.i("vmax", "Load 320x480 icon popup Ad");
                isLargePortraitLayout = true;
                portraitLayout = (RelativeLayout) inflater.inflate(adView
                                .getContext()
                                .getResources()
                                .getIdentifier("vmax_icon_480", "layout",
                                        adView.getContext().getPackageName()),
                        null);
            }

            // Example: 480 by 800 captured upright gives popupHeight 800 >= 480 and popupWidth 480
            // <= 800, so vmax_icon_landscape is used. 1080 by 1920 fails the width test, so
            // vmax_icon_480_landscape is used.
            if (popupHeight >= 480 && popupWidth <= 800) {
                Log.i("vmax", "Load 320x240 icon popup Ad");
                isLargeLandscapeLayout = false;
                landscapeLayout = (RelativeLayout) inflater.inflate(adView
                                .getContext()
                                .getResources()
                                .getIdentifier("vmax_icon_landscape",
                                        "layout",
                                        adView.getContext().getPackageName()),
                        null);
            } else {
                Log.i("vmax", "Load 480x320 icon popup Ad");
                isLargeLandscapeLayout = true;
                landscapeLayout = (RelativeLayout) inflater.inflate(adView
                                .getContext()
                                .getResources()
                                .getIdentifier("vmax_icon_480_landscape",
                                        "layout",
                                        adView.getContext().getPackageName()),
                        null);
            }
            // bindViews needs both layouts inflated, because it looks up views in each of them and
            // fills both.
            bindViews(portraitLayout, landscapeLayout);
        } catch (Exception e) {
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(adView);
            }
            if (viewListener != null) {
                viewListener.onAttachFailed(e.getMessage());
            }
        }
    }

    /**
     * Looks up views in both layouts by resource name, wires the close, AdChoices and image taps,
     * fills texts and partner badges, and queues every image. One ImageLoader then runs over the
     * whole set, and its outcome decides between onAttachSuccess and onAttachFailed. Any exception
     * cancels rendering and reports its message.
     */
    private void bindViews(RelativeLayout portrait, RelativeLayout landscape) {
        try {
            portraitRoot = portrait;
            landscapeRoot = landscape;
            // Only admob ads get both roots tagged "Icon".
            if(adPartner != null && (adPartner.equals("admob")) ){
                portraitRoot.setTag("Icon");
                landscapeRoot.setTag("Icon");
            }
            // portrait interface
            TextView portraitTitleText = (TextView) portrait
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_title", "id",
                                    adView.getContext().getPackageName()));
            portraitIconImage = (ImageView) portrait
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_icon", "id",
                                    adView.getContext().getPackageName()));
            portraitCtaButton = (Button) portrait
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_cta", "id",
                                    adView.getContext().getPackageName()));
            portraitMainImage = (ImageView) portrait
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_image", "id",
                                    adView.getContext().getPackageName()));
            portraitAdChoiceImage = (ImageView) portrait.findViewById(context
                    .getResources()
                    .getIdentifier("vmax_adchoice", "id",
                            context.getPackageName()));
            sponsoredText = (TextView) portrait.findViewById(context
                    .getResources()
                    .getIdentifier("vmax_sponsored", "id",
                            context.getPackageName()));

            adSourceText = (TextView) portrait.findViewById(context
                    .getResources()
                    .getIdentifier("adSource", "id",
                            context.getPackageName()));

            // Tapping the AdChoices badge opens the ad's AdChoices URL through an ACTION_VIEW
            // intent started from the adView context. Because that context is an activity or wraps
            // one, no new-task flag is added.
            portraitAdChoiceImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri
                            .parse(nativeAd
                                    .getAdChoiceUrl());
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            closeButton = (ImageView) portrait
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_close_iconAd", "id",
                                    adView.getContext().getPackageName()));

            // The visibility flag is cleared before dismissing, because the dismiss listener does
            // not touch it.
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    isPopupVisibleOnScreen = false;
                    dismissExpandView();
                }
            });
            portraitMediaContainer = (RelativeLayout)portrait
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("fb_media_view", "id",
                                    adView.getContext().getPackageName()));
            descTextPortraitLayout = (TextView)portrait
                    .findViewById(adView
                    .getContext()
                    .getResources()
                    .getIdentifier("vmax_desc", "id",
                            adView.getContext().getPackageName()));
            // landscape interface
            TextView landscapeTitleText = (TextView) landscape
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_title", "id",
                                    adView.getContext().getPackageName()));
            landscapeIconImage = (ImageView) landscape
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_icon", "id",
                                    adView.getContext().getPackageName()));
            landscapeCtaButton = (Button) landscape
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_cta", "id",
                                    adView.getContext().getPackageName()));
            landscapeMainImage = (ImageView) landscape
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_image", "id",
                                    adView.getContext().getPackageName()));
            ImageView closeButtonLandscape = (ImageView)landscape
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("vmax_close_iconAd", "id",
                                    adView.getContext().getPackageName()));

            closeButtonLandscape.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    isPopupVisibleOnScreen = false;
                    dismissExpandView();
                }
            });
            landscapeAdChoiceImage = (ImageView) landscape.findViewById(context
                    .getResources()
                    .getIdentifier("vmax_adchoice", "id",
                            context.getPackageName()));
            sponsoredLandscapeText = (TextView) landscape.findViewById(context
                    .getResources()
                    .getIdentifier("vmax_sponsored_landscape", "id",
                            context.getPackageName()));

            adSourceLandscapeText = (TextView)landscape.findViewById(context
                    .getResources()
                    .getIdentifier("adSource_landscape", "id",
                            context.getPackageName()));

            landscapeAdChoiceImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri
                            .parse(nativeAd
                                    .getAdChoiceUrl());
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            landscapeMediaContainer =  (RelativeLayout)landscape
                    .findViewById(adView
                            .getContext()
                            .getResources()
                            .getIdentifier("fb_media_view", "id",
                                    adView.getContext().getPackageName()));
            descTextLandscapeLayout = (TextView)landscape
                    .findViewById(adView
                    .getContext()
                    .getResources()
                    .getIdentifier("vmax_desc", "id",
                            adView.getContext().getPackageName()));
            // set data in the elements
            portraitTitleText.setText(titleString);
            // Only the portrait CTA is hidden when the text is empty. The landscape button always
            // receives ctaString as it is.
            if(ctaString != null && !TextUtils.isEmpty(ctaString)){
                portraitCtaButton.setText(ctaString);
            }else{
                portraitCtaButton.setVisibility(View.GONE);
            }

            descTextPortraitLayout.setText(descString);
            landscapeTitleText.setText(titleString);
            landscapeCtaButton.setText(ctaString);
            descTextLandscapeLayout.setText(descString);
            // Everything below runs only when a clickable image URL exists. Both render paths
            // return before bindViews when it does not, so on those paths the block is always
            // entered.
            if (imageClickableArgs[0] != null) {
                // The small in-app image exists only in plain Android. Its download is queued like
                // the others, it takes the size chosen in setNativeAd, and tapping it opens the
                // popup.
                if(!VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent){
                    popupImageView = new ImageView(context);

                    queueImageDownload((String) imageClickableArgs[0], popupImageView, (int) imageClickableArgs[1], (int) imageClickableArgs[2]);
                    popupImageView.setLayoutParams(imageLayoutParams);
                    popupImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            showIconAd();
                        }
                    });
                }

                if (portraitIconImage != null && imageIconArgs[0] != null) {
                    queueImageDownload((String) imageIconArgs[0], portraitIconImage, (int) imageIconArgs[1], (int) imageIconArgs[2]);
                }
                if (landscapeIconImage != null && imageIconArgs[0] != null) {
                    queueImageDownload((String) imageIconArgs[0], landscapeIconImage, (int) imageIconArgs[1], (int) imageIconArgs[2]);
                }

                // Portrait badges: facebook shows the AdChoices image and hides both texts; flurry
                // shows the AdChoices image and puts the sponsored string into the ad-source text;
                // other partners show the sponsored text and hide the ad-source text.
                if(adPartner != null && (adPartner.equals("facebook"))){
                    if (portraitAdChoiceImage != null && imageAdChoiceArgs[0] != null) {
                        queueImageDownload((String) imageAdChoiceArgs[0], portraitAdChoiceImage, (int) imageAdChoiceArgs[1], (int) imageAdChoiceArgs[2]);
                        portraitAdChoiceImage.setVisibility(View.VISIBLE);
                    }
                    if(sponsoredText != null){
                        sponsoredText.setVisibility(View.GONE);
                    }
                    if(adSourceText != null){
                        adSourceText.setVisibility(View.GONE);
                    }
                }else if(adPartner != null && (adPartner.equals("flurry"))){
                    if (portraitAdChoiceImage != null && imageAdChoiceArgs[0] != null) {
                        queueImageDownload((String) imageAdChoiceArgs[0], portraitAdChoiceImage, (int) imageAdChoiceArgs[1], (int) imageAdChoiceArgs[2]);
                        portraitAdChoiceImage.setVisibility(View.VISIBLE);
                    }
                    if(adSourceText != null && nativeAd.getSponsored() != null){
                        adSourceText.setVisibility(View.VISIBLE);
                        adSourceText.setText(nativeAd.getSponsored());
                    }
                    if(sponsoredText != null){
                        sponsoredText.setVisibility(View.GONE);
                    }
                }else{
                    if(sponsoredText != null){
                        sponsoredText.setVisibility(View.VISIBLE);
                    }
                    if(adSourceText != null){
                        adSourceText.setVisibility(View.GONE);
                    }
                    // For partners other than facebook, flurry and admob, the close button becomes
                    // 30x30 dp with a right margin of 194 dp on the small layout or 275 dp on the
                    // large one. View.post defers the change to the view's message queue, which
                    // runs after attachment if the view is not attached yet.
                    if(adPartner != null && !adPartner.equals("admob")){
                        if(!isLargePortraitLayout){
                            LinearLayout.LayoutParams adChoiceLayoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(30), Utility.convertDpToPixel(30));
                            final int adChoiceStartMargin = Utility.convertDpToPixel(194);
                            adChoiceLayoutParams.rightMargin = adChoiceStartMargin;
                            closeButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeButton.setLayoutParams(adChoiceLayoutParams);
                                }
                            });
                        }else{
                            LinearLayout.LayoutParams adChoiceLayoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(30), Utility.convertDpToPixel(30));
                            final int adChoiceStartMargin = Utility.convertDpToPixel(275);
                            adChoiceLayoutParams.rightMargin = adChoiceStartMargin;
                            closeButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeButton.setLayoutParams(adChoiceLayoutParams);
                                }
                            });
                        }
                    }
                }
                // Landscape badges follow the partner split used for portrait. The AdChoices image
                // is shown for facebook and flurry, and the sponsored landscape text ends up GONE
                // in each branch.
                if(adPartner != null && (adPartner.equals("facebook"))){
                    if (landscapeAdChoiceImage != null && imageAdChoiceArgs[0] != null) {
                        queueImageDownload((String) imageAdChoiceArgs[0], landscapeAdChoiceImage, (int) imageAdChoiceArgs[1], (int) imageAdChoiceArgs[2]);
                        landscapeAdChoiceImage.setVisibility(View.VISIBLE);
                    }
                    if(sponsoredLandscapeText != null){
                        sponsoredLandscapeText.setVisibility(View.GONE);
                    }
                    if(sponsoredLandscapeText != null){
                        sponsoredLandscapeText.setVisibility(View.GONE);
                    }
                }else if(adPartner != null && (adPartner.equals("flurry"))){
                    if (landscapeAdChoiceImage != null && imageAdChoiceArgs[0] != null) {
                        queueImageDownload((String) imageAdChoiceArgs[0], landscapeAdChoiceImage, (int) imageAdChoiceArgs[1], (int) imageAdChoiceArgs[2]);
                        landscapeAdChoiceImage.setVisibility(View.VISIBLE);
                    }
                    if(sponsoredLandscapeText != null && nativeAd.getSponsored() != null){
                        sponsoredLandscapeText.setVisibility(View.VISIBLE);
                        sponsoredLandscapeText.setText(nativeAd.getSponsored());
                    }
                    if(sponsoredLandscapeText != null){
                        sponsoredLandscapeText.setVisibility(View.GONE);
                    }
                }else{
                    if(sponsoredLandscapeText != null){
                        sponsoredLandscapeText.setVisibility(View.VISIBLE);
                    }
                    if(sponsoredLandscapeText != null){
                        sponsoredLandscapeText.setVisibility(View.GONE);
                    }
                    // For partners other than admob in this branch, the landscape title is resized
                    // to 275 by 30 dp on the small layout or 435 by 30 dp on the large one, posted
                    // for the same reason as the close button.
                    if(adPartner != null && !adPartner.equals("admob")){
                        if(!isLargeLandscapeLayout){
                            final LinearLayout.LayoutParams adChoiceLayoutParams = new LinearLayout.LayoutParams(
                                    Utility.convertDpToPixel(275),
                                    Utility.convertDpToPixel(30));
                            landscapeTitleText.post(new Runnable() {
                                @Override
                                public void run() {
                                    landscapeTitleText.setLayoutParams(adChoiceLayoutParams);
                                }
                            });
                        }else{
                            final LinearLayout.LayoutParams adChoiceLayoutParams = new LinearLayout.LayoutParams(
                                    Utility.convertDpToPixel(435),
                                    Utility.convertDpToPixel(30));
                            landscapeTitleText.post(new Runnable() {
                                @Override
                                public void run() {
                                    landscapeTitleText.setLayoutParams(adChoiceLayoutParams);
                                }
                            });
                        }
                    }
                }
                // Main images are queued for both orientations, so the same URL is requested once
                // per image view.
                if (portraitMainImage != null && imageArgs[0] != null) {
                    queueImageDownload((String) imageArgs[0], portraitMainImage, (int) imageArgs[1], (int) imageArgs[2]);
                }

                if (landscapeMainImage != null && imageArgs[0] != null) {
                            queueImageDownload((String) imageArgs[0], landscapeMainImage, (int) imageArgs[1], (int) imageArgs[2]);
                }
                // Plain Android: the clickable image is added to the container and the loader
                // runs. When downloads finish, the ad view is flagged as an icon ad, the NativeAd
                // is told it was shown, and the container is reported. A download error reports
                // onAttachFailed instead.
                if (adContainer != null && !VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent) {
                    adContainer.addView(popupImageView, imageLayoutParams);
                    if (imageDownloads != null && imageDownloads.size() != 0) {
                        ImageLoader loader = new ImageLoader(
                                imageDownloads);
                        loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                            @Override
                            public void onTaskDone() {
                                // All three effects happen only when a listener is set. Without
                                // one, a successful load neither flags the view nor calls
                                // showNativeAd.
                                if (viewListener != null) {
                                    if (adView != null) {
                                        adView.isVMAXICON = true;
                                    }
                                    if (nativeAd != null) {
                                        nativeAd.showNativeAd();
                                    }
                                    viewListener.onAttachSuccess(adContainer);
                                }
                            }

                            @Override
                            public void onTaskError() {
                                if (viewListener != null) {
                                    viewListener.onAttachFailed("Native ad rendition error");
                                }
                            }
                        });

                        loader.execute();

                    } else {
                        if (viewListener != null) {
                            viewListener.onAttachFailed("Insufficient elements for Native Ad");
                        }
                    }

                } else {
                    if (imageDownloads != null && imageDownloads.size() != 0) {
                        ImageLoader loader = new ImageLoader(
                                imageDownloads);
                        loader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                            @Override
                            public void onTaskDone() {
                                if (viewListener != null) {
                                    if (adView != null) {
                                        adView.isVMAXICON = true;
                                    }
                                    if (nativeAd != null) {
                                        nativeAd.showNativeAd();
                                    }
                                    viewListener.onAttachSuccess(null);
                                }
                            }

                            @Override
                            public void onTaskError() {
                                if (viewListener != null) {
                                    viewListener.onAttachFailed("Native ad rendition error");
                                }
                            }
                        });

                        loader.execute();

                    } else {
                        if (viewListener != null) {
                            viewListener.onAttachFailed("Insufficient elements for Native Ad");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while binding, such as a missing view id or a bad cast, cancels
            // rendering and passes the exception message to the listener.
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(adView);
            }
            if (viewListener != null) {
                viewListener.onAttachFailed(e.getMessage());
            }
        }
    }

    /**
     * Adds one request to the shared set, creating the set on first use. Because it is a HashSet,
     * whether two requests for the same URL and view collapse depends on NativeImageDownload's
     * equals and hashCode.
     */
    private void queueImageDownload(String imageUrl, ImageView imageView, int width,
                                    int height) {
        if (imageDownloads == null) {
            imageDownloads = new HashSet<NativeImageDownload>();
        }
        imageDownloads.add(new NativeImageDownload(imageUrl,
                imageView, width, height));
    }

    /**
     * Makes the current popup content take key focus and treats a Back key-down as closing the
     * popup. It must be called again after each setContentView, because the listener lives on the
     * content view. Other keys and the Back key-up return false so they propagate.
     */
    private void setBackKeyListenerToPopup(){
        Log.i("vmax", "native icon ad setBackKeyListnrToPopup");
        if (popupWindow != null) {
            popupWindow.setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        isPopupVisibleOnScreen = false;
                        dismissExpandView();
                        return true;
                    } else {
                        Log.i("vmax", "dismiss");
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Opens the popup in plain Android, either from a tap on the small image or when a Vmax video
     * is minimised. The NativeAd is told about the clickable views on the first opening only,
     * while the popup itself appears after showPopupOnActivity's delay.
     */
    private void showIconAd() {
        if (nativeAd != null && !VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent) {
            showPopUp();
            if (!isPopupShown) {
                isPopupShown = true;
                registerViewsForInteraction();
            }
        }
    }

    /**
     * Unity and Cocos2d counterpart of setNativeAd and renderAd. It rejects the same two ad types
     * after one second, sets the popup background from the custom style name, then prepares
     * images, media, texts and both layouts as renderAd does, without a container or size for a
     * clickable image.
     */
    private void renderAdWithStyle(){
        // EXPRESS_AD and "Inmobi Carousel" ads are refused through a Handler on the calling
        // thread's Looper, so the failure callback arrives 1000 ms later instead of inside this
        // call.
        if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("EXPRESS_AD") ){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(nativeAd != null) {
                            nativeAd.cancelRenderingNativeAd(adView);
                        }
                        if(viewListener != null){
                            viewListener.onAttachFailed("Cannot Render Admob Native Express Ads in Vmax Icon format");
                        }
                    }catch (Exception e){

                    }
                }
            }, 1000);
        }else if(nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("Inmobi Carousel")){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(nativeAd != null) {
                            nativeAd.cancelRenderingNativeAd(adView);
                        }
                        if(viewListener != null){
                            viewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Icon format");
                        }
                    }catch (Exception e){

                    }
                }
            }, 1000);
        } else {
            if (popupWindow != null) {
                // A null custom name replaces the constructor's vmax_iconPopup background with an
                // empty ColorDrawable. A non-empty name applies that style's background, and an
                // empty string leaves the current background.
                if (iconPopupStyleNameCustom == null) {
                    Drawable backgroundColor = new ColorDrawable();
                    popupWindow.setBackgroundDrawable(backgroundColor);
                } else if (iconPopupStyleNameCustom != null && !iconPopupStyleNameCustom.equals("")) {
                    Log.i("vmax", "Set custom Unity icon style");
                    Drawable backgroundColor = getStyleBackground(iconPopupStyleNameCustom);
                    popupWindow.setBackgroundDrawable(backgroundColor);
                }
            }

            try {
                // add image args.

                if (iconImage.equals("imageIcon") && nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())) {
                    imageClickableArgs[0] = nativeAd.getIcon().getUrl();
                    imageClickableArgs[1] = 48;
                    imageClickableArgs[2] = 48;
                    loadIconImageArgs();
                } else if (iconImage.equals("imageMain") && nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
                    imageClickableArgs[0] = nativeAd.getImageMain().getUrl();
                    imageClickableArgs[1] = 320;
                    imageClickableArgs[2] = 200;
                    loadIconImageArgs();
                } else if (iconImage.equals("imageMedium") && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
                    imageClickableArgs[0] = nativeAd.getImageMedium().getUrl();
                    imageClickableArgs[1] = 320;
                    imageClickableArgs[2] = 200;
                    loadIconImageArgs();
                } else if (iconImage.equals("imageBanner") && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
                    imageClickableArgs[0] = nativeAd.getImageBanner().getUrl();
                    imageClickableArgs[1] = 320;
                    imageClickableArgs[2] = 200;
                    loadIconImageArgs();
                } else if (iconImage.equals("imageTile") && nativeAd.getImageTile() != null && nativeAd.getImageTile().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())) {
                    imageClickableArgs[0] = nativeAd.getImageTile().getUrl();
                    imageClickableArgs[1] = 320;
                    imageClickableArgs[2] = 200;
                    loadIconImageArgs();
                } else {
                    // the selected image element is not available
                    if (nativeAd != null) {
                        nativeAd.cancelRenderingNativeAd(adView);
                    }
                    if (viewListener != null) {
                        viewListener.onAttachFailed("Cannot display " + iconImage + " ,Insufficient native elements.");
                    }
                    return;
                }
                // main image will come first for image downloading any case.
                if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())) {
                    imageArgs[0] = nativeAd.getImageMain().getUrl();
                    imageArgs[1] = 320;
                    imageArgs[2] = 200;
                }

                if (isMediaViewAvailable) {
                    try {
                        facebookPortraitMedia = nativeAd.getMediaView();
                        facebookLandscapeMedia = nativeAd.getMediaView();
                    } catch (Exception e) {
                        facebookPortraitMedia = null;
                        facebookLandscapeMedia = null;
                    }
                } else {
                    facebookPortraitMedia = null;
                    facebookLandscapeMedia = null;
                }

                // Vmax video listeners are rebuilt here so that minimising reopens the popup
                // through showUnityNativeIconAd or showCocos2dNativeIconAd.
                if (adPartner != null && adPartner.equals("Vmax") && nativeAd.getMediaView() != null) {
                    vmaxPortraitMedia = (VmaxNativeMediaView) nativeAd.getMediaView();
                    vmaxLandscapeMedia = (VmaxNativeMediaView) nativeAd.getMediaView();

                    vmaxPortraitMedia.setVmaxNativeVideoViewListener(new VmaxNativeVideoViewListener() {
                        @Override
                        public void onVideoMaximised() {
                            dismissExpandView();
                            vmaxPortraitMedia.handleResumeVideo();
                        }

                        @Override
                        public void onVideoMinimized() {
                            Log.i("vmax", "onVideoMinimized");
                            if (VmaxAdView.isUnityPresent) {
                                showUnityNativeIconAd();
                            } else if (VmaxAdView.isCocos2dPresent) {
                                showCocos2dNativeIconAd();
                            } else {
                                showIconAd();
                            }

                        }

                        @Override
                        public void didVideoInteracted() {
                            Log.i("vmax", "didVideoInteracted");
                        }
                    });

                    vmaxLandscapeMedia.setVmaxNativeVideoViewListener(new VmaxNativeVideoViewListener() {
                        @Override
                        public void onVideoMaximised() {
                            dismissExpandView();
                            vmaxLandscapeMedia.handleResumeVideo();
                        }

                        @Override
                        public void onVideoMinimized() {
                            Log.i("vmax", "onVideoMinimized");
                            if (VmaxAdView.isUnityPresent) {
                                showUnityNativeIconAd();
                            } else if (VmaxAdView.isCocos2dPresent) {
                                showCocos2dNativeIconAd();
                            } else {
                                showIconAd();
                            }

                        }

                        @Override
                        public void didVideoInteracted() {
                            Log.i("vmax", "didVideoInteracted");
                        }
                    });
                }

                if (facebookPortraitMedia != null && facebookLandscapeMedia != null) {
                    // get fb media image
                    Log.i("vmax", "get fb media image");
                } else if (imageArgs[0] == null && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())) {
                    Log.i("vmax", "get other image");
                    imageArgs[0] = nativeAd.getImageMedium().getUrl();
                    imageArgs[1] = 320;
                    imageArgs[2] = 200;
                } else if (imageArgs[0] == null && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())) {
                    Log.i("vmax", "get other imagee");
                    imageArgs[0] = nativeAd.getImageBanner().getUrl();
                    imageArgs[1] = 320;
                    imageArgs[2] = 200;
                }

                // getting text elements
                titleString = nativeAd.getTitle();
                ctaString = nativeAd.getCtaText();
                if (nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
                    imageAdChoiceArgs[0] = nativeAd.getImageAdChoice().getUrl();
                    imageAdChoiceArgs[1] = 15;
                    imageAdChoiceArgs[2] = 15;
                }
                descString = nativeAd.getDesc();

                // create new layout from XML
                LayoutInflater inflater = (LayoutInflater) adView
                        .getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Same screen-size thresholds as renderAd, applied to the size captured in the
                // constructor.
                if (screenWidth <= 480 && screenHeight <= 480) {
                    isLargePortraitLayout = false;
                    Log.i("vmax", "Load 240x320 icon popup Ad");
                    portraitLayout = (RelativeLayout) inflater.inflate(adView
                                    .getContext()
                                    .getResources()
                                    .getIdentifier("vmax_icon", "layout",
                                            adView.getContext().getPackageName()),
                            null);
                } else {
                    Log.i("vmax", "Load 320x480 icon popup Ad");
                    isLargePortraitLayout = true;
                    portraitLayout = (RelativeLayout) inflater.inflate(adView
                                    .getContext()
                                    .getResources()
                                    .getIdentifier("vmax_icon_480", "layout",
                                            adView.getContext().getPackageName()),
                            null);
                }

                if (popupHeight >= 480 && popupWidth <= 800) {
                    Log.i("vmax", "Load 320x240 icon popup Ad");
                    isLargeLandscapeLayout = false;
                    landscapeLayout = (RelativeLayout) inflater.inflate(adView
                                    .getContext()
                                    .getResources()
                                    .getIdentifier("vmax_icon_landscape",
                                            "layout",
                                            adView.getContext().getPackageName()),
                            null);
                } else {
                    Log.i("vmax", "Load 480x320 icon popup Ad");
                    isLargeLandscapeLayout = true;
                    landscapeLayout = (RelativeLayout) inflater.inflate(adView
                                    .getContext()
                                    .getResources()
                                    .getIdentifier("vmax_icon_480_landscape",
                                            "layout",
                                            adView.getContext().getPackageName()),
                            null);
                }
                bindViews(portraitLayout, landscapeLayout);
            } catch (Exception e) {
                if (nativeAd != null) {
                    nativeAd.cancelRenderingNativeAd(adView);
                }
                if (viewListener != null) {
                    viewListener.onAttachFailed(e.getMessage());
                }
            }
        }
    }

    /**
     * Sets the content to the layout for the current orientation and shows the popup. The media
     * layout is rebuilt only while the popup is closed, so calling this while it is open only
     * resets the content and key listener and schedules another show.
     */
    private void showPopUp() {
        try {
            Log.i("vmax", "Inside showPopUp");
            if (popupWindow != null) {
                if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(!popupWindow.isShowing()){
                        setMediaLayout();
                    }
                    popupWindow.setContentView(landscapeLayout);
                } else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(!popupWindow.isShowing()){
                        setMediaLayout();
                    }
                    popupWindow.setContentView(portraitLayout);
                }
                // The back-key listener is attached after setContentView because it is installed
                // on the content view just set.
                showPopupOnActivity();
                setBackKeyListenerToPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the popup centred over adView 100 ms later, provided the host activity is not
     * finishing and, from API 17, not destroyed. Failures are only logged, never reported to the
     * listener, and the visibility flag turns true only after showAtLocation returns.
     */
    private void showPopupOnActivity() {
        try{
            Activity targetActivity = null;
            if(adView.getContext() instanceof MutableContextWrapper){
                targetActivity = (Activity)((MutableContextWrapper) adView.getContext()).getBaseContext();
            }else {
                targetActivity = (Activity)adView.getContext();
            }

            WeakReference weakActivitWeakReference = new WeakReference<Activity>(targetActivity);
            boolean isDestroyed = false;
            // Activity.isDestroyed exists from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = ((Activity)weakActivitWeakReference.get()).isDestroyed();
            }
            Log.i("vmax", "WeakReference Activity isTargetActivityFinished: "+isDestroyed);
            if (weakActivitWeakReference.get() != null && !((Activity)weakActivitWeakReference.get()).isFinishing() && isDestroyed == false) {
                Log.i("vmax", "WeakReference Activity.");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // showAtLocation uses adView only as the parent whose window token the
                            // popup attaches to. The zero offsets keep it centred.
                            popupWindow.showAtLocation(adView, Gravity.CENTER, 0, 0);
                            isPopupVisibleOnScreen = true;
                        } catch (Exception e) {
                            Log.i("vmax", "WeakReference icon Popup showAtLocation ." + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, 100);

            } else {
                Log.i("vmax", "Cannot show icon PopUp on finish of Activity.");
            }
        }catch (Exception e){
            Log.i("vmax", "WeakReference icon: "+e.getMessage());
        }
    }

    /**
     * Tells the NativeAd which root and clickable views to track for the layout on screen. Both
     * CTA buttons go in the list when the portrait button exists, and the registered root follows
     * the current orientation. For admob the landscape root is registered a second time with only
     * its own CTA.
     */
    private void registerViewsForInteraction() {
        try {
            if (adPartner != null && adPartner.equals("facebook")) {
                if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    List<View> clickableViewsList = new ArrayList<View>();
                    if (portraitCtaButton != null) {
                        clickableViewsList.add(portraitCtaButton);
                        clickableViewsList.add(landscapeCtaButton);
                    }
                    if (nativeAd != null) {
                        nativeAd.registerViewForInteraction(adView, portraitRoot, portraitRoot, clickableViewsList);
                    }
                } else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    List<View> clickableViewsList = new ArrayList<View>();
                    if (portraitCtaButton != null) {
                        clickableViewsList.add(portraitCtaButton);
                        clickableViewsList.add(landscapeCtaButton);
                    }
                    if (nativeAd != null) {
                        nativeAd.registerViewForInteraction(adView, landscapeRoot, landscapeRoot, clickableViewsList);
                    }
                }
            } else {
                List<View> clickableViewsList = new ArrayList<View>();
                if (portraitCtaButton != null) {
                    clickableViewsList.add(portraitCtaButton);
                    clickableViewsList.add(landscapeCtaButton);
                }
                if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (nativeAd != null){
                        nativeAd.registerViewForInteraction(adView, portraitRoot, portraitRoot, clickableViewsList);
                    }
                } else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    nativeAd.registerViewForInteraction(adView, landscapeRoot, landscapeRoot, clickableViewsList);

                }

                // The extra admob registration covers the landscape layout, so that clicks are
                // still tracked after a rotation from portrait, since registration runs only once.
                if (adPartner != null && adPartner.equals("admob")) {
                    List<View> clickableViewsList1 = new ArrayList<View>();

                    if (landscapeCtaButton != null) {
                        clickableViewsList1.add(landscapeCtaButton);
                    }
                    if (nativeAd != null){
                        nativeAd.registerViewForInteraction(adView, landscapeRoot, landscapeRoot, clickableViewsList1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing triggers the dismiss listener set in the constructor, which may pause Vmax video.
     * The visibility flag is left to the callers, which set it themselves where needed.
     */
    public void dismissExpandView() {
        Log.i("vmax", "native icon ad dismissExpandView");
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * This method checks for native icon(minified) videoview isPopupVisibleOnScreen status
     */
    public boolean isPopupVisibleOnScreen() {
        // Reflects the last successful show or explicit clear. Rotation dismissals and video
        // maximising leave it true.
        return isPopupVisibleOnScreen;
    }

    /**
     * Reacts to rotation while the popup is open: it dismisses the popup, rebuilds media for the
     * new orientation, swaps the content and shows it again after the usual delay.
     * isOrientationChanging is set even when the popup is closed and is cleared by the next
     * dismiss.
     */
    public void onConfigurationChanged() {
        Log.i("vmax", "onConfigurationChanged icon");
        Log.i("vmax", "onConfigurationChanged icon res config orien: " + adView.getContext().getResources().getConfiguration().orientation);
        isOrientationChanging = true;
        if (adView != null && nativeAd != null && popupWindow != null && popupWindow.isShowing()) {
            // This dismiss runs the listener, which pauses the Vmax video of the new orientation.
            // setMediaLayout then resumes it through handleResumeVideo when moving it into place.
            popupWindow.dismiss();
            if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.i("vmax", "onConfigurationChanged landscape");
                setMediaLayout();
                // When the ad provides an AdChoices action URL, the layout's vmax_adchoice_action
                // image is shown and its vmax_adChoiceLayout group is hidden before the layout is
                // displayed.
                String adchoiceActionUrl = nativeAd.getAdchoiceActionUrl();
                if(adchoiceActionUrl != null && !TextUtils.isEmpty(adchoiceActionUrl)) {
                    ImageView adChoiceAction = (ImageView) landscapeLayout.findViewById(context
                            .getResources()
                            .getIdentifier("vmax_adchoice_action", "id",
                                    context.getPackageName()));
                    adChoiceAction.setVisibility(View.VISIBLE);
                    LinearLayout layout = (LinearLayout)landscapeLayout.findViewById(context
                            .getResources()
                            .getIdentifier("vmax_adChoiceLayout", "id",
                                    context.getPackageName()));
                    if(layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                }
                popupWindow.setContentView(landscapeLayout);
                showPopupOnActivity();
                setBackKeyListenerToPopup();
            } else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i("vmax", "onConfigurationChanged portrait");
                setMediaLayout();
                String adchoiceActionUrl = nativeAd.getAdchoiceActionUrl();
                if(adchoiceActionUrl != null && !TextUtils.isEmpty(adchoiceActionUrl)) {
                    ImageView adChoiceAction = (ImageView) portraitLayout.findViewById(context
                            .getResources()
                            .getIdentifier("vmax_adchoice_action", "id",
                                    context.getPackageName()));
                    adChoiceAction.setVisibility(View.VISIBLE);
                    LinearLayout layout = (LinearLayout)portraitLayout.findViewById(context
                            .getResources()
                            .getIdentifier("vmax_adChoiceLayout", "id",
                                    context.getPackageName()));
                    if(layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                }
                popupWindow.setContentView(portraitLayout);
                showPopupOnActivity();
                setBackKeyListenerToPopup();
            }
        }
    }

    /**
     * Explicit rotation hook from the host. It repeats the dismiss and reshow of
     * onConfigurationChanged but forces the landscape layout through setLandscapeMediaLayout,
     * without reading the configuration or handling the AdChoices action view.
     */
    public void onOrientationChangedToLandscape() {
        Log.i("vmax", "onOrientationChangedToLandscape icon");
        isOrientationChanging = true;
        if (adView != null && nativeAd != null && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            Log.i("vmax", "onOrientationChangedToLandscape Popup");
            setLandscapeMediaLayout();
            popupWindow.setContentView(landscapeLayout);
            showPopupOnActivity();
            setBackKeyListenerToPopup();
        }
    }

    /**
     * Portrait counterpart of onOrientationChangedToLandscape, forcing the portrait layout through
     * setPortraitMediaLayout.
     */
    public void onOrientationChangedToPortrait() {
        Log.i("vmax", "onOrientationChangedToPortrait icon");
        isOrientationChanging = true;
        if (adView != null && nativeAd != null && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            Log.i("vmax", "onOrientationChangedToPortrait Popup");
            setPortraitMediaLayout();
            popupWindow.setContentView(portraitLayout);
            showPopupOnActivity();
            setBackKeyListenerToPopup();
        }
    }

    /**
     * Entry point for Cocos2d hosts. It renders only when VmaxAdView reports Cocos2d and does
     * nothing otherwise.
     */
    public void setCocos2dNativeAd(){
        if (VmaxAdView.isCocos2dPresent) {
            renderAdWithStyle();
        }
    }

    /**
     * Stores the name in both the default and custom slots and applies it at once, falling back to
     * vmax_iconPopup when it is null or empty. Example: an empty string sets the default
     * background here, and renderAdWithStyle later keeps it because neither of its branches
     * matches.
     */
    public void setIconStyleName(String iPopName) {
        iconPopupStyleName = iPopName;
        iconPopupStyleNameCustom = iPopName;
        if (popupWindow != null) {
            if (iconPopupStyleName != null && !iconPopupStyleName.equals("")) {
                Log.i("vmax", "Set custom icon style");
                Drawable backgroundColor = getStyleBackground(iconPopupStyleName);
                popupWindow.setBackgroundDrawable(backgroundColor);
            } else {
                Drawable backgroundColor = getStyleBackground("vmax_iconPopup");
                popupWindow.setBackgroundDrawable(backgroundColor);

            }
        }
    }

    /**
     * Resolves a style by name in the app package and returns its window background, or its plain
     * background when that is unset. Example: a name with no matching style makes getIdentifier
     * return 0, so the result is a new ColorDrawable. The result is never null.
     */
    private Drawable getStyleBackground(String styleName) {
        int styleId = adView.getContext().getResources().getIdentifier(styleName, "style",
                adView.getContext().getPackageName());
        Drawable background = null;
        if (styleId != 0) {
            TypedArray styled = adView.getContext().obtainStyledAttributes(styleId,
                    new int[]{android.R.attr.windowBackground, android.R.attr.background});
            // Index 0 corresponds to windowBackground and index 1 to background, following the
            // array order. recycle returns the TypedArray to the system, so it is not read
            // afterwards.
            background = styled.getDrawable(0);
            if (background == null) {
                background = styled.getDrawable(1);
            }
            styled.recycle();
        }
        return background != null ? background : new ColorDrawable();
    }

    /**
     * Selects the clickable image: "imageIcon", "imageMain", "imageMedium", "imageBanner" or
     * "imageTile". Any other value, or one the ad lacks, makes rendering fail through
     * onAttachFailed. Call it before setNativeAd or the Unity and Cocos2d setters.
     */
    public void setImageElement(String imageYype){
        iconImage = imageYype;
    }

    /**
     * Lets the host correct the visibility flag, for example after it hides the popup by other
     * means.
     */
    public void setIsPopupVisibleOnScreen(boolean isPopupVisibleOnScreen) {
        this.isPopupVisibleOnScreen = isPopupVisibleOnScreen;
    }

    /**
     * Entry point for plain Android; it does nothing when Unity or Cocos2d is present. It refuses
     * express and carousel ads after one second. Otherwise it sizes the clickable image in dp from
     * iconImage and renders into a new RelativeLayout. Example: "imageMedium" gives 300 by 250 dp,
     * while "imageBanner" and "imageTile" keep the default 80 by 80.
     */
    public void setNativeAd() {

        try {
            if(!VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent){
                if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("EXPRESS_AD") ){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(nativeAd != null) {
                                    nativeAd.cancelRenderingNativeAd(adView);
                                }
                                if(viewListener != null){
                                    viewListener.onAttachFailed("Cannot Render Admob Native Express Ads in Vmax Icon format");
                                }
                            }catch (Exception e){

                            }
                        }
                    }, 1000);
                }else if(nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("Inmobi Carousel")){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(nativeAd != null) {
                                    nativeAd.cancelRenderingNativeAd(adView);
                                }
                                if(viewListener != null){
                                    viewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Icon format");
                                }
                            }catch (Exception e){

                            }
                        }
                    }, 1000);
                } else {
                    int adImageHeight = 80, adImageWidth = 80;
                    if (iconImage.equals("imageMain")) {
                        adImageWidth = 1200;
                        adImageHeight = 628;
                    }else if (iconImage.equals("imageMedium")) {
                        adImageWidth = 300;
                        adImageHeight = 250;
                    }else if (iconImage.equals("imageIcon")) {
                        adImageHeight = 80;
                        adImageHeight = 80;
                    }
                    // The container and the clickable image get the same dp size.
                    // imageLayoutParams must be set before renderAd, because bindViews applies it
                    // to the image and to addView.
                    LayoutParams linearParams = new LayoutParams(Utility.convertDpToPixel(adImageWidth), Utility.convertDpToPixel(adImageHeight));
                    imageLayoutParams = new LayoutParams(Utility.convertDpToPixel(adImageWidth), Utility.convertDpToPixel(adImageHeight));

                    RelativeLayout view = new RelativeLayout(context);
                    view.setLayoutParams(linearParams);

                    renderAd(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (nativeAd != null) {
                nativeAd.cancelRenderingNativeAd(adView);
            }
            if (viewListener != null) {
                viewListener.onAttachFailed(e.getMessage());
            }
        }
    }

    /**
     * Set this before rendering. Delayed rejections, binding failures and loader results all read
     * it only when they fire, and skip themselves when it is null.
     */
    public void setNativeViewListener(NativeViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Entry point for Unity hosts. It renders only when VmaxAdView reports Unity and does nothing
     * otherwise.
     */
    public void setUnityNativeAd(){
        if (VmaxAdView.isUnityPresent) {
            renderAdWithStyle();
        }
    }

    /**
     * Shows the Cocos2d icon ad as an expanded popup.
     */
    public void showCocos2dNativeIconAd(){
        // Needs a prior setCocos2dNativeAd so that the layouts exist. It notifies the ad of the
        // expansion before showing and registers clickable views on the first opening only.
        if (nativeAd != null && VmaxAdView.isCocos2dPresent) {
            if(nativeAd != null) {
                nativeAd.onAdExpandVmax();
            }
            showPopUp();
            if (!isPopupShown) {
                isPopupShown = true;
                registerViewsForInteraction();
            }
        }
    }

    public void showUnityNativeIconAd(){
        // Needs a prior setUnityNativeAd so that the layouts exist. It notifies the ad of the
        // expansion before showing and registers clickable views on the first opening only.
        if (nativeAd != null && VmaxAdView.isUnityPresent) {
            if(nativeAd != null) {
                nativeAd.onAdExpandVmax();
            }
            showPopUp();
            if (!isPopupShown) {
                isPopupShown = true;
                registerViewsForInteraction();
            }
        }
    }
}
