/*
 * Shows a list of channel cards with the avatar, title, video and subscriber counts, up to three
 * category names and up to four thumbnail logos. A tap opens ChannelDetailsActivity with the
 * Channel passed as a Serializable extra. Resources are fetched once in the constructor from the
 * host fragment's activity, so the fragment must already be attached when the adapter is built.
 * Every image goes through loadImage, which skips empty URLs and otherwise asks Picasso to load
 * it, showing the default drawable both while loading and on error.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.fragment.HomeTabFragment;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopChannelAdapter extends BaseRewardsAdapter {

    private static final String TAG = TopChannelAdapter.class.getSimpleName();
    HomeTabFragment fragment;

    private List<Channel> channels;
    /**
     * Cached at construction so each bind can build the count labels without looking up the
     * activity again.
     */
    private Resources resources;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final TopChannelAdapter.TopChannelViewHolder topChannelViewHolder = (TopChannelAdapter.TopChannelViewHolder) viewHolder;
        final Channel channel = channels.get(position);

        // Channel title, image and counts
        topChannelViewHolder.titleText.setText(channel.title);
        loadImage(topChannelViewHolder.channelImage, channel.image);
        // Each count is the number followed by a space and a localized word, for example 12 videos
        // gives "12 " plus the videos string.
        topChannelViewHolder.videosText.setText(String.valueOf(channel.videoCount) + " " + resources.getString(R.string.videos_screen_singulartitle));
        topChannelViewHolder.subscribersText.setText(String.valueOf(channel.subscribers) + " " + resources.getString(R.string.subscribers));

        // Showing up to three categories of the channel
        List<Category> categories = channel.tags;
        // Each branch sets all three category texts and both dividers, so a recycled row never
        // keeps names from the channel it showed before. For example, with two tags the first two
        // names are shown, the third text is cleared, divider1 is visible and divider2 is gone.
        // Tags past the third are ignored.
        if (categories != null && !categories.isEmpty()) {
            if (categories.size() == 1) {
                topChannelViewHolder.category1Text.setText(categories.get(0).name);
                topChannelViewHolder.category2Text.setText("");
                topChannelViewHolder.category3Text.setText("");
                topChannelViewHolder.divider1.setVisibility(View.GONE);
                topChannelViewHolder.divider2.setVisibility(View.GONE);
            } else if (categories.size() == 2) {
                topChannelViewHolder.category1Text.setText(categories.get(0).name);
                topChannelViewHolder.category2Text.setText(categories.get(1).name);
                topChannelViewHolder.category3Text.setText("");
                topChannelViewHolder.divider1.setVisibility(View.VISIBLE);
                topChannelViewHolder.divider2.setVisibility(View.GONE);
            } else {
                topChannelViewHolder.category1Text.setText(categories.get(0).name);
                topChannelViewHolder.category2Text.setText(categories.get(1).name);
                topChannelViewHolder.category3Text.setText(categories.get(2).name);
                topChannelViewHolder.divider1.setVisibility(View.VISIBLE);
                topChannelViewHolder.divider2.setVisibility(View.VISIBLE);
            }
        } else {
            topChannelViewHolder.category1Text.setText("");
            topChannelViewHolder.category2Text.setText("");
            topChannelViewHolder.category3Text.setText("");
            topChannelViewHolder.divider1.setVisibility(View.GONE);
            topChannelViewHolder.divider2.setVisibility(View.GONE);
        }

        // The four logo slots are touched only when the thumbnail list exists, and each slot is
        // handled by loadChannelLogo.
        if (channel.videoThumbImages != null) {
            // Downloading the logos associated with the channel.
            loadChannelLogo(channel, 0, topChannelViewHolder.channel1Image);
            loadChannelLogo(channel, 1, topChannelViewHolder.channel2Image);
            loadChannelLogo(channel, 2, topChannelViewHolder.channel3Image);
            loadChannelLogo(channel, 3, topChannelViewHolder.channel4Image);
        }

        // The divider between the two counts shows only when both count texts are non-empty.
        if (topChannelViewHolder.videosText.getText().toString().isEmpty() || topChannelViewHolder.subscribersText.getText().toString().isEmpty()) {
            topChannelViewHolder.divider.setVisibility(View.GONE);
        } else {
            topChannelViewHolder.divider.setVisibility(View.VISIBLE);
        }

        topChannelViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityUtils.findActivity(fragment), ChannelDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The channel captured at bind is sent whole under "channelObj" for the details
                // screen to read.
                bundle.putSerializable("channelObj", channel);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_channel_item_layout, parent, false);
        return new TopChannelAdapter.TopChannelViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public TopChannelAdapter(HomeTabFragment fragment, List<Channel> channels) {
        this.fragment = fragment;
        this.channels = channels;
        // The fragment must already be attached to an activity here, since findActivity is used to
        // reach its resources.
        this.resources = ActivityUtils.findActivity(fragment).getResources();
    }

    private void loadImage(ImageView imageView, String imageUrl) {
        // An empty URL leaves the view as it is, and no placeholder is set.
        if (!imageUrl.isEmpty()) {
            Picasso.with(ActivityUtils.getApplication(fragment)).load(imageUrl).placeholder(R.drawable.default_scaled).error(R.drawable.default_scaled).into(imageView, null);
        }
    }

    private void loadChannelLogo(Channel channel, int position, ImageView imageView) {
        // A slot beyond the list is filled with black. For example, with two thumbnails, slots 0
        // and 1 load images while slots 2 and 3 turn black.
        if (channel.videoThumbImages.size() > position) {
            loadImage(imageView, channel.videoThumbImages.get(position));
        } else {
            imageView.setImageResource(R.color.black);
        }
    }

    public static final class TopChannelViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout container;
        private final CircleImageView channelImage;
        private final ImageView channel1Image;
        private final ImageView channel2Image;
        private final ImageView channel3Image;
        private final ImageView channel4Image;
        private final TextView titleText;
        private final TextView subscribersText;
        private final TextView videosText;
        private final TextView category1Text;
        private final TextView category2Text;
        private final TextView category3Text;
        private final View divider1;
        private final View divider2;
        private final View divider;

        public TopChannelViewHolder(final View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rvChannelContainer);
            channelImage = (CircleImageView) itemView.findViewById(R.id.imgvwChannelImage);
            channel1Image = (ImageView) itemView.findViewById(R.id.imgvChannel1);
            channel2Image = (ImageView) itemView.findViewById(R.id.imgvChannel2);
            channel3Image = (ImageView) itemView.findViewById(R.id.imgvChannel3);
            channel4Image = (ImageView) itemView.findViewById(R.id.imgvChannel4);
            titleText = (TextView) itemView.findViewById(R.id.txtChannelTitle);
            subscribersText = (TextView) itemView.findViewById(R.id.txtNoOfSubscribers);
            videosText = (TextView) itemView.findViewById(R.id.txtNoOfVideos);
            category1Text = (TextView) itemView.findViewById(R.id.txtCategory1);
            category2Text = (TextView) itemView.findViewById(R.id.txtCategory2);
            category3Text = (TextView) itemView.findViewById(R.id.txtCategory3);
            divider1 = itemView.findViewById(R.id.txtDivider1);
            divider2 = itemView.findViewById(R.id.txtDivider2);
            divider = itemView.findViewById(R.id.txtDivider);
        }
    }
}
