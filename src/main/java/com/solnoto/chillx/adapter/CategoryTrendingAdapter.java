/*
 * Shows trending categories as a list of buttons, and a tap opens MoreActivity with extras taken
 * from that row's ContentInfo. The list is held by reference and replaced through setItems, which
 * turns null into an empty list. setItems does not notify the RecyclerView, so the caller must
 * refresh the adapter after swapping the data. The host fragment is used both to find the activity
 * for the Intent and to start it.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public final class CategoryTrendingAdapter extends BaseRewardsAdapter {
    BaseFragment host;
    List<ContentInfo> items;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        // The button label comes from the thumbnail field, and that same value is later sent as
        // the "subtitle" extra.
        categoryViewHolder.button.setText(items.get(position).thumbnail);
        categoryViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The item is read again from the list at click time, using the position captured
                // at bind, so it reflects the list as it stands when the button is tapped.
                final ContentInfo contentInfo = items.get(position);
                final Intent newIntent = new Intent(ActivityUtils.findActivity(host), MoreActivity.class);
                final Bundle newBundle = new Bundle();
                newBundle.putString("subtitle", contentInfo.thumbnail);
                newBundle.putString("keyword", contentInfo.url);
                // The size field serves as the content-type id: it is passed as "contentTypeId"
                // and also picks the ContentCategory whose plural title becomes the toolbar name.
                newBundle.putInt("contentTypeId", contentInfo.size);
                newBundle.putString("toolbarName", MediaItem.ContentCategory.fromId(contentInfo.size).getPluralTitle(ActivityUtils.findActivity(host).getApplication()));
                newBundle.putInt("callType", 2);
                newIntent.putExtras(newBundle);
                host.startActivity(newIntent);
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_category_rv_trending_item_layout, null);
        return new CategoryViewHolder(v);
    }

    public CategoryTrendingAdapter(final BaseFragment host) {
        this.host = host;
        this.items = new ArrayList<ContentInfo>();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public CategoryViewHolder(final View itemView) {
            super(itemView);
            this.button = ((Button) itemView.findViewById(R.id.button));
        }
    }

    public final void setItems(final List<ContentInfo> categories) {
        // A null argument becomes a fresh empty list, so getItemCount and onBindViewHolder never
        // see a null list.
        this.items = ((categories == null) ? new ArrayList<ContentInfo>() : categories);
    }
}
