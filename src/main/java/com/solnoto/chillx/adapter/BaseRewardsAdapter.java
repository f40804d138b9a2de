/*
 * Shared base type for the reward list adapters; it adds only a TAG to RecyclerView.Adapter.
 */
package com.solnoto.chillx.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRewardsAdapter<U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<U> {

	private static final String TAG = BaseRewardsAdapter.class.getSimpleName();



}
