/*
 * Banner ad callbacks for DetailsFragment. When the ad fails or is closed, it hides the fragment's
 * banner container and its placeholder view. It then resets the host activity's action layout to
 * the normal bottom margin, nav_buttons_shift_range_normal. A ready ad and the end of ad media
 * leave the layout unchanged.
 */
package com.solnoto.chillx.fragment;

import android.view.View;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

final class DetailsAdListener extends VmaxAdListener {

    final DetailsFragment detailsFragment;


    DetailsAdListener(DetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    @Override
    public void onAdReady(VmaxAdView vmaxAdView) {
    }

    @Override
    public void onAdError(VmaxAdError vmaxAdError) {
        detailsFragment.bannerAdContainer.setVisibility(View.GONE);
        detailsFragment.dummyAdView.setVisibility(View.GONE);
        ((HostActivity) ActivityUtils.findActivity(detailsFragment)).setActionLayoutBottomMargin(detailsFragment.resources.getDimensionPixelSize(R.dimen.nav_buttons_shift_range_normal));
    }

    /**
     * Same reset as onAdError, so a closed banner and a failed one leave the screen in the same
     * layout.
     */
    @Override
    public void onAdClose() {
        detailsFragment.bannerAdContainer.setVisibility(View.GONE);
        detailsFragment.dummyAdView.setVisibility(View.GONE);
        ((HostActivity) ActivityUtils.findActivity(detailsFragment)).setActionLayoutBottomMargin(detailsFragment.resources.getDimensionPixelSize(R.dimen.nav_buttons_shift_range_normal));
    }

    @Override
    public void onAdMediaEnd(boolean isCompleted, long adDuration) {

    }

}
