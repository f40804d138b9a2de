/*
 * Shows a list of image URLs in a swipeable pager that opens on a chosen index. newInstance packs
 * the list and start index into the arguments bundle, onCreate reads them back, onCreateView finds
 * the pager, and onActivityCreated attaches the adapter and jumps to the index. The host toolbar
 * is hidden while this fragment is resumed and shown again when it pauses.
 */
package com.solnoto.chillx.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.ImagePagerAdapter;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;

public class ImageDialogFragment extends BaseFragment {

    private static final String TAG = ImageDialogFragment.class.getSimpleName();
    private ArrayList<String>imageUrls;
    private int position;
    private ViewPager pager;
    private ImagePagerAdapter pagerAdapter;

    public ImageDialogFragment() {

    }

    /**
     * The keys "previewImageList" and "position" must match the ones read in onCreate. A fragment
     * built with the bare constructor has no arguments bundle, so onCreate's getArguments() calls
     * would return null and fail.
     */
    public static ImageDialogFragment newInstance(ArrayList<String >imgUrls, int position) {

        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("previewImageList", imgUrls);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = getArguments().getStringArrayList("previewImageList");
        position = getArguments().getInt("position");

    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_image_dialog_layout,
                container, false);
        pager = (ViewPager) view.findViewById(R.id.vpImage);

        return view;
    }

    /**
     * Hiding in onResume and showing in onPause keeps the toolbar calls paired; the cast requires
     * the host activity to be a HostActivity.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((HostActivity)ActivityUtils.findActivity(this)).hideToolbar();
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((HostActivity)ActivityUtils.findActivity(this)).showToolbar();
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives the view, so a recreated view reuses the same adapter and list,
        // while the pager is looked up fresh in onCreateView.
        if(pagerAdapter == null){
            pagerAdapter = new ImagePagerAdapter(this, imageUrls);
        }
        pager.setAdapter(pagerAdapter);
        // The start index from the arguments is passed to the pager without any check of its own.
        pager.setCurrentItem(position);
    }


}
