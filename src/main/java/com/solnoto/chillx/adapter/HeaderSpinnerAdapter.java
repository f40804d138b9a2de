/*
 * Wraps another SpinnerAdapter and puts a header row in front of its items, shifting every
 * delegate position by one. In the closed spinner, position 0 shows headerText in the date spinner
 * item layout. In the dropdown it shows a blank View because no dropdown layout is set. Every
 * other position is forwarded to the delegate at position - 1. isEnabled turns off the header.
 * Count, ids, stable-id flag and observers come from the delegate, so its data changes reach the
 * spinner.
 */
package com.solnoto.chillx.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.solnoto.chillx.premium.R;

public final class HeaderSpinnerAdapter implements ListAdapter, SpinnerAdapter {

    protected SpinnerAdapter delegate;
    protected Context context;
    protected int layoutResId;
    protected int dropDownLayoutId;
    protected LayoutInflater inflater;
    /**
     * Text of the header row; only the public constructor sets it.
     */
    protected String headerText;

    public HeaderSpinnerAdapter(SpinnerAdapter adapter, Context context, String headerText) {
        this(adapter, context);
        this.headerText = headerText;
    }

    private HeaderSpinnerAdapter(SpinnerAdapter adapter, Context context) {
        delegate = adapter;
        this.context = context;
        layoutResId = R.layout.edit_profile_date_spinner_item_layout;
        // -1 means no dropdown layout for the header, so getDropDownView returns an empty View at
        // position 0.
        dropDownLayoutId = -1;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = inflater.inflate(layoutResId, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.tvSpinnerItem);
            textView.setText(headerText);
        } else {
            // convertView is not passed on. getViewTypeCount reports one type, so a recycled view
            // could be the header layout; the delegate always builds its own view.
            view = delegate.getView(position - 1, null, parent);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return dropDownLayoutId == -1 ? new View(context) : inflater.inflate(dropDownLayoutId, parent, false);
        }
        return delegate.getDropDownView(position - 1, null, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (0 != position);
    }

    @Override
    public int getCount() {
        int count = delegate.getCount();
        // Example: a delegate with 3 items gives 4 rows, header included. An empty delegate gives
        // 0, so the header never shows alone.
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing item and returns null; position 2 returns the delegate's item
        // 1.
        return position == 0 ? null : delegate.getItem(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The header gets id -1 (0 - 1). Other positions use the delegate's id for position - 1.
        return position > 0 ? delegate.getItemId(position - 1) : position - 1;
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
