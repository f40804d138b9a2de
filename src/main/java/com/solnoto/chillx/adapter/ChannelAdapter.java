/*
 * Binds a list of Channel objects to RecyclerView rows. Each row shows the title, subscriber and
 * video counts, up to four video thumbnails and a subscribe toggle. The constructor resolves the
 * host fragment's activity once for string lookups. onBindViewHolder fills a ChannelViewHolder and
 * wires two click listeners. The subscribe click flips the subscribed flag on the same Channel
 * held in the list, then starts a ToggleTask with the host. Tapping the rest of the row opens
 * ChannelDetailsActivity for that channel.
 */
package com.solnoto.chillx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.fragment.SameUserChannelsFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ToggleTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.List;

public class ChannelAdapter extends BaseRewardsAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = ChannelAdapter.class.getSimpleName();

    /**
     * The caller's list is stored by reference, not copied, so getItemCount and each bind read
     * whatever it holds at that moment.
     */
    private List<Channel> channels;
    private SameUserChannelsFragment host;
    private Resources resources;

    public ChannelAdapter(SameUserChannelsFragment host, List<Channel> channels) {
        this.host = host;
        Activity context = ActivityUtils.findActivity(host);
        // Resources are taken from the host's activity once, here, and reused for every label set
        // during binding.
        resources = context.getResources();

        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_item_layout, parent, false);

        return new ChannelViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {

        final ChannelViewHolder holder = (ChannelViewHolder) v;
        final Channel channel = channels.get(position);

        holder.channelName.setText(channel.title);
        // The raw count is joined to the localized label with a single space, e.g. subscribers
        // 1200 gives "1200 " followed by the label.
        holder.subscribersCount.setText(channel.subscribers + " " + resources.getString(R.string.subscribers));
        holder.videosCount.setText(channel.videoCount + " " + resources.getString(R.string.videos_screen_pluaraltitle));
        // When videoThumbImages is null, none of the four thumbnail views are touched during this
        // bind.
        if (channel.videoThumbImages != null) {
            loadThumbnail(channel, 0, holder.thumbnail1);
            loadThumbnail(channel, 1, holder.thumbnail2);
            loadThumbnail(channel, 2, holder.thumbnail3);
            loadThumbnail(channel, 3, holder.thumbnail4);
        }

        // Rows for channels the user owns hide the button. Only the non-owned branch resets the
        // progress bar to GONE, which undoes the swap a previous click made.
        if (!channel.owner) {
            holder.subscribeButton.setVisibility(View.VISIBLE);
            holder.subscribeProgress.setVisibility(View.GONE);

            // Unsubscribed rows get the subscribe label, a left play icon and the subscribe
            // background. Subscribed rows get the cancel label and the unsubscribe background.
            if(!channel.subscribed) {
                holder.subscribeButton.setText(resources.getString(R.string.subscribe));
                holder.subscribeButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.rewards_play_icon), null, null, null);
                holder.subscribeButton.setBackground(ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.shape_for_channel_details_subscribe_button));
            } else {
                holder.subscribeButton.setText(resources.getString(R.string.subscription_button_cancel_subscribe));
                // Clearing all four compound drawables matters because a recycled holder last
                // bound as unsubscribed would otherwise keep the play icon.
                holder.subscribeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.subscribeButton.setBackground(ContextCompat.getDrawable(ActivityUtils.findActivity(host), R.drawable.shape_for_channel_details_unsubscribe_button));

            }
        } else {
            holder.subscribeButton.setVisibility(View.GONE);
        }

        // Clicking swaps the button for the progress bar and saves the flipped state. The next bind
        // of a visible button swaps them back, because holders are reused across rows.
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.subscribeButton.setVisibility(View.GONE);
                holder.subscribeProgress.setVisibility(View.VISIBLE);
                // The flag is flipped on the shared Channel instance before the task is built, so
                // ToggleTask receives the channel already carrying its new state.
                channel.subscribed = !channel.subscribed;
                // The task is run with an empty String array as its arguments.
                AsyncTaskRunner.executeTask(new ToggleTask(ActivityUtils.getApplication(host), host, channel), new String[0]);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Context context = ActivityUtils.findActivity(host);
                Intent next = new Intent(context, ChannelDetailsActivity.class);
                Bundle b = new Bundle();
                // The whole channel is passed to the details screen under the key "channelObj".
                // putSerializable only accepts Serializable values, so Channel must stay
                // Serializable.
                b.putSerializable("channelObj", channel);
                next.putExtras(b);
                host.startActivity(next);
            }
        });
    }

    /**
     * Index 0 to 3 selects the thumbnail. When the list has an entry at that index, a non-empty
     * path is loaded with Picasso, using default_scaled as both placeholder and error image. An
     * empty path leaves the view as it was. When the list is too short the slot is painted black:
     * with two images, slots 2 and 3 get R.color.black.
     */
    private void loadThumbnail(Channel channel, int position, ImageView imageView) {
        if (channel.videoThumbImages.size() > position) {
            String path = channel.videoThumbImages.get(position);
            if (!path.isEmpty()) {
                com.squareup.picasso.Picasso.with(ActivityUtils.getAppContext(host))
                        .load(path).placeholder(R.drawable.default_scaled)
                        .error(R.drawable.default_scaled)
                        .into(imageView, null);
            }
        } else {
            imageView.setImageResource(R.color.black);
        }
    }

    /**
     * Looks up each row's child views once, when the row is inflated. The adapter then reads these
     * package-private fields directly on every bind.
     */
    private static final class ChannelViewHolder extends RecyclerView.ViewHolder {

        TextView channelName;
        TextView subscribersCount;
        TextView videosCount;
        TextView subscribeButton;
        ImageView thumbnail1;
        ImageView thumbnail2;
        ImageView thumbnail3;
        ImageView thumbnail4;
        ProgressBar subscribeProgress;

        ChannelViewHolder(View v) {
            super(v);

            thumbnail1 = (ImageView) v.findViewById(R.id.imgvChannel1);
            thumbnail2 = (ImageView) v.findViewById(R.id.imgvChannel2);
            thumbnail3 = (ImageView) v.findViewById(R.id.imgvChannel3);
            thumbnail4 = (ImageView) v.findViewById(R.id.imgvChannel4);

            channelName = (TextView) v.findViewById(R.id.txtChannelName);
            subscribersCount = (TextView) v.findViewById(R.id.txtSubscribersCount);
            videosCount = (TextView) v.findViewById(R.id.txtVideosCount);
            // The subscribe control is a TextView, which is why binding drives it with setText,
            // compound drawables and a background rather than button APIs.
            subscribeButton = (TextView) v.findViewById(R.id.lblSubscribe);
            subscribeProgress = (ProgressBar) v.findViewById(R.id.pbSubscribe);
        }
    }
}
