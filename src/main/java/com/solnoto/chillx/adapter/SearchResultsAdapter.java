/*
 * Lists search suggestions, showing each ContentInfo's url field as the row title. The adapter
 * also serves as the click listener for every row. Binding stores the row position in the
 * container's tag, and onClick reads it back to open SearchActivity with that text as the search
 * item.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.fragment.SearchFragment2;
import com.solnoto.chillx.model.ContentInfo;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;

public final class SearchResultsAdapter extends BaseRewardsAdapter
    implements android.view.View.OnClickListener
{
    private SearchFragment2 fragment;

    private ArrayList<ContentInfo> suggestions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {

        final SearchViewHolder holder = (SearchViewHolder) viewHolder;
        holder.title.setText(suggestions.get(position).url);
        // Rows are recycled, so the tag is reset on every bind to hold the current position for
        // onClick.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.fragment_firstsearch_rv_layout, viewGroup, false);

        return new SearchViewHolder(itemView);
    }

    public SearchResultsAdapter(SearchFragment2 fragment, ArrayList<ContentInfo> suggestions)
    {
        this.fragment=fragment;
        this.suggestions = suggestions;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onClick(View view)
    {
        // Unboxes the Integer that onBindViewHolder stored as the tag.
        int pos = (int) view.getTag();

        // Only the item container is handled; clicks from any other view do nothing.
        switch(view.getId())
        {
            case R.id.llItemContainer:
                String searchItem = suggestions.get(pos).url;

                Intent i= new Intent(ActivityUtils.findActivity(fragment), SearchActivity.class);
                Bundle objbndl = new Bundle();
                objbndl.putString("searchItem", searchItem);
                // The selected text goes to SearchActivity as searchItem, with a fixed callType of
                // 1.
                objbndl.putInt("callType", 1);
                i.putExtras(objbndl);
                fragment.startActivity(i);
                break;
        }
    }

    /**
     * Holds the title view and the container that receives the click listener and the position
     * tag.
     */
    public static final class SearchViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView title;
        protected LinearLayout container;

        public SearchViewHolder(View view) {
            super(view);

            title= (TextView) view.findViewById(R.id.txtListTitle);
            container = (LinearLayout) view.findViewById(R.id.llItemContainer);
        }
    }
}
