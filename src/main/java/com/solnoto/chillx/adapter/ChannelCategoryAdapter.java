/*
 * Shows each category as a checkbox and keeps a selection of at most three categories in step with
 * the user's taps. The constructor keeps the caller's selected list object itself, so onClick adds
 * to and removes from the same list the owning fragment passed in. onBindViewHolder reads that
 * list to set each box's checked state and text colour. selectedCount starts at the list's size
 * and moves with each add or remove. After any tap on a category box, the owning fragment's
 * category error text is hidden.
 */
package com.solnoto.chillx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.solnoto.chillx.fragment.AddVideoDetailsFragment;
import com.solnoto.chillx.fragment.ChannelEditFragment;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.List;

public class ChannelCategoryAdapter extends BaseRewardsAdapter implements
		View.OnClickListener {
	private static final String TAG = ChannelCategoryAdapter.class
			.getSimpleName();

	private List<Category> categories;

	private List<Category> selectedCategories;

	/**
	 * The owning fragment; it is used to reach the hosting activity for colours and toasts, and
	 * onClick checks its type to find which error view to hide.
	 */
	private Fragment	activity;

	/**
	 * Number of ticked categories that the limit of three is checked against; only onClick changes
	 * it, always together with the selected list.
	 */
	private int selectedCount;

	public ChannelCategoryAdapter(Fragment activity,
			List<Category> categories, List<Category> selectedCategories) {
		this.activity = activity;
		this.categories = categories;

		// store the pre-selected categories
		this.selectedCategories = selectedCategories;
		this.selectedCount = selectedCategories.size();
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
		CategoryViewHolder holder = (CategoryViewHolder) vh;

		Category category = categories.get(position);

		holder.checkBox.setText(category.name);
		// The adapter is the one listener for every box, and the tag set below is what lets that
		// shared onClick know which category was tapped.
		holder.checkBox.setOnClickListener(this);
		// we need to store the category into the checkbox so we can find it
		// on click event
		holder.checkBox.setTag(category);

		// if the category is pre-selected then we check it
		if (selectedCategories.contains(category)) {
			holder.checkBox.setChecked(true);
			holder.checkBox.setTextColor(ContextCompat.getColor(
					ActivityUtils.findActivity(activity), R.color.white));
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setTextColor(ContextCompat.getColor(
					ActivityUtils.findActivity(activity), R.color.color_gray_dark));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.channel_category_item, parent, false);
		return new CategoryViewHolder(view);
	}

	public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
		public CheckBox checkBox;

		public CategoryViewHolder(View v) {
			super(v);
			checkBox = (CheckBox) v.findViewById(R.id.chkCategory);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chkCategory:
			// Is the view now checked?
			CheckBox chkCategory = (CheckBox) view;
			if (chkCategory.isChecked()) {
				// we only allow up to 3 categories to be ticked
				if (selectedCount < 3) {
					chkCategory.setTextColor(ContextCompat.getColor(
							ActivityUtils.findActivity(activity), R.color.white));
					// add to the selected list
					selectedCategories.add((Category) chkCategory.getTag());
					selectedCount++;
				} else {
					Toast.makeText(ActivityUtils.findActivity(activity),
							ActivityUtils.getString(activity, R.string.you_can_select_max_3_tags),
							Toast.LENGTH_SHORT).show();
					chkCategory.setChecked(false);
				}
			} else {
				// Unticking turns the text back to dark gray, lowers the count and drops the
				// tagged category from the shared list.
				chkCategory.setTextColor(ContextCompat.getColor(
						ActivityUtils.findActivity(activity), R.color.color_gray_dark));
				selectedCount--;
				// remove from the selected list
				selectedCategories.remove((Category) chkCategory.getTag());
			}

			// Any accepted or rejected tap hides the fragment's category error, whichever of the
			// two fragment types owns this adapter.
			if (activity instanceof ChannelEditFragment) {
				((ChannelEditFragment) activity).categoryErrorMessage.setVisibility(View.GONE);
			} else if (activity instanceof AddVideoDetailsFragment) {
				((AddVideoDetailsFragment) activity).categoryErrorText.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
