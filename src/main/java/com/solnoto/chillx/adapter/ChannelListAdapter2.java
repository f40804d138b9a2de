/*
 * Shows a list of channels in a RecyclerView and, when the tab mode is Created, adds one extra row
 * after the last channel that opens the channel creation screen. getItemCount adds that row only
 * in Created mode. getItemViewType gives positions inside the list type 0 and the position past
 * its end type 1, and onCreateViewHolder and onBindViewHolder build and fill the matching holder.
 * A tap on a channel row opens ChannelDetailsActivity with that Channel as an extra. A tap on the
 * create row starts CreateEditChannelActivity through the parent fragment with the whole list. The
 * list is kept as passed, not copied, so later changes the caller makes to it are read at the next
 * bind.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.CreateEditChannelActivity;
import com.solnoto.chillx.fragment.ChannelListFragment.ChannelTab;
import com.solnoto.chillx.fragment.ChannelListFragment2;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

public class ChannelListAdapter2 extends BaseRewardsAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = ChannelListAdapter2.class.getSimpleName();

    /**
     * Hosting fragment. It is a context source through ActivityUtils and also starts the detail
     * and create activities.
     */
    private ChannelListFragment2 activity;
    /**
     * Backing list. Positions 0 to size-1 map straight onto it, and only the create row lies
     * beyond it.
     */
    private List<Channel> channels;
    /**
     * Only ChannelTab.Created makes getItemCount add the trailing create row.
     */
    private ChannelTab mode;

    public ChannelListAdapter2(ChannelListFragment2 channelListActivity, List<Channel> channelList, ChannelTab channelMode) {
        activity = channelListActivity;
        channels = channelList;
        mode = channelMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns 0 or 1, so these two cases cover every holder the
        // RecyclerView asks for.
        switch (viewType) {
            case 0:
                holder = new ChannelHolder((ViewGroup) inflater.inflate(R.layout.fragment_channel_list_item, parent, false));
                break;
            case 1:
                holder = new CreateChannelHolder((ViewGroup) inflater.inflate(R.layout.fragment_create_channel, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, not the position, so each cast matches the holder
        // class made in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                ChannelHolder channelHolder = (ChannelHolder) holder;
                // Declared final so the click listener below captures the channel bound to this
                // row at this time.
                final Channel channel = channels.get(position);
                channelHolder.titleText.setText(channel.title);
                // createdAt is shown as a relative "time ago" text, formatted with the host
                // activity's resources.
                channelHolder.lastUpdatedText.setText(CommonUtils.formatTimeAgoMillis(
                        ActivityUtils.getApplication(activity),
                        channel.createdAt,
                        ActivityUtils.findActivity(activity).getResources()));
                // The count is joined to a localized label with a space, so 12 subscribers reads
                // "12 " plus the subscribers string.
                channelHolder.subscribersText.setText(channel.subscribers + " " + ActivityUtils.getResources(activity).getString(R.string.subscribers));
                channelHolder.videoCountText.setText(channel.videoCount + " " + ActivityUtils.getResources(activity).getString(R.string.videos_screen_pluaraltitle));

                // A null or empty URL falls back to the wallpaper drawable. Setting it explicitly
                // also replaces any image a recycled holder still shows; Picasso uses the same
                // drawable while loading and on error.
                if (channel.wallImage != null && !channel.wallImage.isEmpty()) {
                    com.squareup.picasso.Picasso.with(ActivityUtils.getApplication(activity))
                            .load(channel.wallImage)
                            .placeholder(R.drawable.wallpapers_scalable)
                            .error(R.drawable.wallpapers_scalable)
                            .into(channelHolder.wallImage, null);
                } else {
                    channelHolder.wallImage.setImageResource(R.drawable.wallpapers_scalable);
                }

                // The channel image follows the same rules as the wall image above: load the URL
                // when present, otherwise show the wallpaper drawable.
                if (channel.image != null && !channel.image.isEmpty()) {
                    com.squareup.picasso.Picasso.with(ActivityUtils.getApplication(activity))
                            .load(channel.image)
                            .placeholder(R.drawable.wallpapers_scalable)
                            .error(R.drawable.wallpapers_scalable)
                            .into(channelHolder.channelImage, null);
                } else {
                    channelHolder.channelImage.setImageResource(R.drawable.wallpapers_scalable);
                }

                // Each bind sets a new listener, replacing the one from any earlier binding of
                // this recycled view.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(ActivityUtils.findActivity(activity), ChannelDetailsActivity.class);
                        Bundle extras = new Bundle();
                        // The Channel goes into the Intent as a Serializable under the key
                        // "channelObj".
                        extras.putSerializable("channelObj", channel);
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 1:
                CreateChannelHolder createChannelHolder = (CreateChannelHolder) holder;
                // Only the label responds to taps, not the whole create row.
                createChannelHolder.label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityUtils.findActivity(activity), CreateEditChannelActivity.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("isCreateChannel", true);
                        // The list is cast to Serializable, so the List implementation given to
                        // the constructor has to be serializable for putSerializable to accept it.
                        extras.putSerializable("channelList", (Serializable) channels);
                        intent.putExtras(extras);
                        // Request code 2 identifies this launch when the result comes back to the
                        // parent ChannelListFragment.
                        activity.getParentFragment().startActivityForResult(intent, 2);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 channels in Created mode give 4 rows (channels at 0–2, create row at 3); any
        // other mode gives 3.
        int itemCount = channels.size();
        if (mode == ChannelTab.Created)
            itemCount += 1;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to channels.size() only occurs when getItemCount added the create row.
        if (position < channels.size())
            return 0;
        else
            return 1;
    }

    /**
     * Caches the six views of a channel card, looked up once per inflated view, for reuse on every
     * bind.
     */
    public static final class ChannelHolder extends RecyclerView.ViewHolder {

        ImageView channelImage;
        ImageView wallImage;
        TextView titleText;
        TextView lastUpdatedText;
        TextView subscribersText;
        TextView videoCountText;

        public ChannelHolder(View view) {
            super(view);
            channelImage = (ImageView) view.findViewById(R.id.ivChannelImage);
            wallImage = (ImageView) view.findViewById(R.id.ivChannelWallImage);
            titleText = (TextView) view.findViewById(R.id.tvChannelTitle);
            lastUpdatedText = (TextView) view.findViewById(R.id.tvChannelLastUpdated);
            subscribersText = (TextView) view.findViewById(R.id.tvUsersSubscribed);
            videoCountText = (TextView) view.findViewById(R.id.tvVideoCount);
        }
    }

    /**
     * Holds only the clickable label of the create-channel row.
     */
    public static final class CreateChannelHolder extends RecyclerView.ViewHolder {

        TextView label;

        public CreateChannelHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.tvCreateChannel);
        }
    }

}
