/*
 * Feeds a ViewPager with full-size images, one page per URL in imageUrls. instantiateItem inflates
 * a page and starts a Picasso load while a spinner shows. It adds the page to the container and
 * returns the page view itself as the page key. isViewFromObject then matches pages by identity,
 * and destroyItem removes that same view.
 */
package com.solnoto.chillx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solnoto.chillx.fragment.ImageDialogFragment;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class ImagePagerAdapter extends android.support.v4.view.PagerAdapter
{
    private ArrayList<String> imageUrls;
    private ImageDialogFragment fragment;
    private LayoutInflater inflater;

    public ImagePagerAdapter(ImageDialogFragment fragment, ArrayList<String> images)
    {
        this.imageUrls = images;
        this.fragment = fragment;

        // The inflater is obtained once here, from the activity that ActivityUtils.findActivity
        // returns, and is reused for every page.
        inflater = (LayoutInflater) ActivityUtils.findActivity(fragment)
                .getSystemService(ActivityUtils.findActivity(fragment).LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.fragment_details_viewpager_item_layout, view, false);
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imgvwPreview);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.pbPreviewImage);
        String url = imageUrls.get(position);
        // The spinner starts visible, and the Picasso callback hides it once the image has loaded.
        spinner.setVisibility(View.VISIBLE);
        if ((url != null) && ( ! url.isEmpty() ) )
            Picasso.with(ActivityUtils.getApplication(fragment)).load(url).placeholder(R.drawable.wallpapers_scalable)
                    .error(R.drawable.wallpapers_scalable).into(imageView, new com.squareup.picasso.Callback()
            {
                @Override
                public void onSuccess()
                {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onError()
                {

                }
            });
        else imageView.setImageResource(R.drawable.wallpapers_scalable);

        // The page must be added to the container before it is returned, since the pager only
        // tracks the returned key.
        view.addView(imageLayout);
        return imageLayout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of the page layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
