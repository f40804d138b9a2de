/*
 * Shows a list of Channel rows, each with a title, a subscriber count, an image loaded through
 * Picasso and a radio button, for picking one channel. The selection state lives on the
 * SelectChannelFragment, not in the adapter. Clicks on either the radio button or the whole row
 * come back to this adapter's onClick, which finds the row's holder from the view tag and passes
 * its current adapter position to the fragment's setSelectedPosition. Each bind checks the radio
 * button only when the fragment's selectedChannelPosition equals the row being bound.
 */
package com.solnoto.chillx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnoto.chillx.fragment.SelectChannelFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChannelSelectAdapter extends BaseRewardsAdapter implements View.OnClickListener
{
    public static final String TAG = ChannelSelectAdapter.class.getSimpleName();

    /**
     * May be null; getItemCount then reports 0 rows instead of throwing.
     */
    private final List<Channel> channels;
    /**
     * Supplies the selected position, string resources and the application context for image
     * loading.
     */
    private final SelectChannelFragment listener;

    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private final ImageView channelImage;
        private RadioButton selectRadio;
        private TextView subscriberCount;
        private View rowView;

        public ChannelViewHolder(View view) {
            super(view);
            channelImage = (ImageView) view.findViewById(R.id.imgvwChannelImage);
            titleText = (TextView) view.findViewById(R.id.txtChannelTitle);
            selectRadio = (RadioButton) view.findViewById(R.id.rdSelectYourChannel);
            rowView = view.findViewById(R.id.rlSelectChannelRow);
            subscriberCount = (TextView) view.findViewById(R.id.txtChannelSbCount);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelSelectAdapter.ChannelViewHolder  channelHolder = (ChannelSelectAdapter.ChannelViewHolder) holder;

        channelHolder.titleText.setText(channels.get(position).title);
        // Joins the count, a space and the localized word, e.g. 1200 becomes "1200 subscribers".
        channelHolder.subscriberCount.setText(String.format("%s%s%s",
                String.valueOf(channels.get(position).subscribers), " ",
                listener.getResources().getString(R.string.subscribers)));

        // The same drawable serves as placeholder while loading and as fallback on error.
        Picasso.with(ActivityUtils.getApplication(listener)).load(channels.get(position).image).placeholder(R.drawable.default_scaled)
                .error(R.drawable.default_scaled)
                .into(channelHolder.channelImage, null);

        channelHolder.selectRadio.setOnClickListener(this);
        // The holder is stored as the tag so onClick can recover it and ask for its current
        // position.
        channelHolder.selectRadio.setTag(channelHolder);
        channelHolder.rowView.setOnClickListener(this);
        channelHolder.rowView.setTag(channelHolder);
        // This is set on every bind because holders are recycled; without it a reused row could
        // keep another row's checked state.
        channelHolder.selectRadio.setChecked(listener.selectedChannelPosition == position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflate as a "row" in the dialog
        View view = inflater.inflate(R.layout.select_channel_alert_row_item, parent, false);
        return new ChannelViewHolder(view);
    }

    public ChannelSelectAdapter(SelectChannelFragment fragment, List<Channel> channels) {
        super();
        listener = fragment;
        this.channels = channels;
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public void onClick(View view) {
        final ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        // This is read at click time, so it stays correct after items move; it is
        // RecyclerView.NO_POSITION when the holder is no longer bound to an item.
        final int position = holder.getAdapterPosition();

        // Both the radio button and the row lead to the same selection call.
        switch(view.getId()) {
            case R.id.rdSelectYourChannel:
                listener.setSelectedPosition(position);
                break;

            case R.id.rlSelectChannelRow:
                listener.setSelectedPosition(position);
        }
    }
}
