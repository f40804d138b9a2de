/*
 * Lists videos that can be picked for upload, each showing a thumbnail and a formatted duration,
 * and a tap opens the add-details screen for that video. In facebook mode the thumbnail is a
 * remote URL taken from description2. Otherwise description2 is a local file path loaded by
 * Picasso, and if that fails the adapter asks ImageLoader2 to build the image from the video's
 * label. The adapter itself is the ImageLoader2 callback. Each thumbnail view is tagged with the
 * label, and onImageLoaded checks that tag so a recycled view is not given another row's bitmap.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.AddVideoDetailActivity;
import com.solnoto.chillx.fragment.AddVideoDetailsFragment;
import com.solnoto.chillx.fragment.UploadVideoFragment;
import com.solnoto.chillx.fragment.VideoUploadFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.ui.ImageLoader2;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class UploadVideoAdapter extends BaseRewardsAdapter implements ImageLoader2.ImageCallback {

    private final static String TAG = UploadVideoAdapter.class.getSimpleName();
    VideoUploadFragment fragment;
    private List<VideoItem> videos;

    private final UploadVideoFragment.SocialMediaType mode;
    /**
     * Created in the constructor with this adapter as its callback, so its results come back
     * through onImageLoaded.
     */
    ImageLoader2 imageLoader2;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final UploadVideoAdapter.UploadViewHolder holder = (UploadVideoAdapter.UploadViewHolder) viewHolder;
        final VideoItem videoItem = videos.get(position);
        holder.duration.setText(CommonUtils.formatDurationHms(videoItem.duration));

        // The tag records which video this view currently shows, and onImageLoaded compares
        // against it.
        holder.thumbnail.setTag(videoItem.getLabel());
        if (mode == UploadVideoFragment.SocialMediaType.facebook) {
            final String fbImageUrl = videoItem.getDescription2();
            Picasso.with(ActivityUtils.getApplication(fragment)).load(fbImageUrl).placeholder(R.drawable.default_scaled).error(R.drawable.default_scaled).into(holder.thumbnail, null);
        } else {
            final File file = new File(videoItem.getDescription2());
            Picasso.with(ActivityUtils.getApplication(fragment)).load(file).error(R.color.black).placeholder(R.color.black).into(holder.thumbnail, new Callback() {
                @Override
                public final void onSuccess() {
                }

                @Override
                public final void onError() {
                    // Fall back to generating the thumbnail locally
                    imageLoader2.load(holder.thumbnail, videoItem.getLabel());
                }
            });
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Channel channel;
                // A "channelObj" argument on the fragment means uploads go to that channel.
                // Without arguments, or without that entry, the upload is treated as new.
                if (fragment.getArguments() != null)
                    channel = (Channel) fragment.getArguments().getSerializable("channelObj");
                else channel = null;

                // This local mode shadows the adapter's mode field, which holds the social media
                // source; here it is the upload mode.
                AddVideoDetailsFragment.UploadMode mode;

                if (channel == null)
                    mode = AddVideoDetailsFragment.UploadMode.NewUpload;
                else
                    mode = AddVideoDetailsFragment.UploadMode.SpecificChannelUpload;
                final Intent newIntent = AddVideoDetailActivity.newIntent(ActivityUtils.findActivity(fragment), videoItem, channel, mode, 0);
                ActivityUtils.findActivity(fragment).startActivity(newIntent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_upload_video_item, parent, false);
        return new UploadVideoAdapter.UploadViewHolder(v);
    }

    public UploadVideoAdapter(VideoUploadFragment fragment, List<VideoItem> videos, UploadVideoFragment.SocialMediaType mode) {
        this.fragment = fragment;
        this.videos = videos;
        this.mode = mode;
        this.imageLoader2 = new ImageLoader2(this);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public final void onImageLoaded(final ImageView view, final Bitmap bitmap, final String imageUrl) {
        // The bitmap is applied only if the view's tag still equals the requested key. If the
        // holder was rebound to another video while loading, the result is dropped.
        if (view.getTag().equals(imageUrl))
            view.setImageBitmap(bitmap);
    }

    public static final class UploadViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        ImageView thumbnail;
        TextView duration;

        public UploadViewHolder(View itemView) {
            super(itemView);
            // The inflated item view is used directly as root, so the item layout's root element
            // must be a RelativeLayout for this cast to succeed.
            root = (RelativeLayout) itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.ivVideo);
            duration = (TextView) itemView.findViewById(R.id.tvVideoDuration);
        }
    }
}
