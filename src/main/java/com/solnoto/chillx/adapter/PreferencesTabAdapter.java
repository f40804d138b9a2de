/*
 * Shows the option items of one preferences tab as selectable tiles and writes each tap into the
 * shared UserPreferences. The tab type fixed at construction decides the effect. Type 0 toggles a
 * profile id in a list, type 1 passes the item to updateCategory, and type 2 treats the first four
 * items as a single choice and passes the tapped one to setDuration. After each tap the whole list
 * is redrawn, so the styling follows the items' selected flags.
 */
package com.solnoto.chillx.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.fragment.PreferencesListFragment;
import com.solnoto.chillx.model.InterestItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;

/**
 * Adapter for the selectable option items of a preferences list tab, not the interests tab
 */
public class PreferencesTabAdapter extends BaseRewardsAdapter {

	private static final String TAG13 = PreferencesTabAdapter.class.getSimpleName();

	public ArrayList<InterestItem> items = new ArrayList<>();
	private PreferencesListFragment fragment;

	int tabType;

	private Resources resources;
	UserPreferences preferences;

	public PreferencesTabAdapter(PreferencesListFragment fragment, int tabType, ArrayList<InterestItem> items) {
		super();
		this.fragment = fragment;
		this.tabType = tabType;
		resources = ActivityUtils.getResources(this.fragment);
		this.items = items;
		// The preferences object is fetched once at construction, and every tap mutates it
		// directly.
		preferences = UserPrefs.getInstance(ActivityUtils.getApplication(fragment)).getUserPreferences();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_preferences_tab_include_item, viewGroup, false);
		return new TabViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final TabViewHolder interestsViewHolder = (TabViewHolder) holder;
		final InterestItem interestItem = items.get(position);

		if (tabType == 0) {
			interestsViewHolder.title.setText(interestItem.label);
		} else if (tabType == 1) {
			interestsViewHolder.title.setText(interestItem.label);
		} else if (tabType == 2) {
			interestsViewHolder.title.setText(interestItem.label);
		}

		// icon and selectedIcon point at the same ImageView, so the later setImageResource wins: a
		// selected item shows its icon, an unselected one shows its selectedIcon.
		interestsViewHolder.icon.setImageResource(interestItem.icon);
		if (interestItem.selected) {
			interestsViewHolder.background.setBackgroundColor(resources.getColor(android.R.color.white));
			interestsViewHolder.selectedIcon.setImageResource(interestItem.icon);
			interestsViewHolder.title.setTextColor(resources.getColor(android.R.color.black));
		} else {
			interestsViewHolder.background.setBackground(resources.getDrawable(R.drawable.preferences_activity_tab_item_back));
			interestsViewHolder.selectedIcon.setImageResource(interestItem.selectedIcon);
			interestsViewHolder.title.setTextColor(resources.getColor(android.R.color.white));
		}

		interestsViewHolder.background.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The flag is flipped first; for type 2 the switch below overwrites it, so tapping
				// the duration that is already selected keeps it selected.
				interestItem.selected = !interestItem.selected;
				if (tabType == 0) {
					if (interestItem.selected) {
						preferences.profileIds.add(interestItem.id);
					} else {
						// Boxing the id makes List.remove delete by value; with a bare int,
						// remove(5) would delete the element at index 5 instead of the id 5.
						preferences.profileIds.remove(new Integer(interestItem.id));
					}
					preferences.dirty = true;
				} else if (tabType == 1) {
					preferences.updateCategory(interestItem);
				} else if (tabType == 2) {
					// Uses the position from the bind and expects at least four items; exactly one
					// of items 0 to 3 ends up selected, so tapping position 2 clears items 0, 1
					// and 3 and sets item 2.
					switch (position) {
						case 0:
							items.get(0).selected = true;
							items.get(1).selected = false;
							items.get(2).selected = false;
							items.get(3).selected = false;
							break;
						case 1:
							items.get(0).selected = false;
							items.get(1).selected = true;
							items.get(2).selected = false;
							items.get(3).selected = false;
							break;
						case 2:
							items.get(0).selected = false;
							items.get(1).selected = false;
							items.get(2).selected = true;
							items.get(3).selected = false;
							break;
						case 3:
							items.get(0).selected = false;
							items.get(1).selected = false;
							items.get(2).selected = false;
							items.get(3).selected = true;
							break;
					}
					preferences.setDuration(interestItem);
				}
				// Redraws every row because a type 2 tap also changes the selection of other
				// items.
				notifyDataSetChanged();
			}
		});

	}

	public static final class TabViewHolder extends RecyclerView.ViewHolder {

		private View leftItem;
		private ImageView icon;
		private TextView title;
		private ImageView selectedIcon;
		private RelativeLayout background;

		public TabViewHolder(View itemView) {
			super(itemView);
			// All child views are looked up inside the included item view rather than on the root
			// item view.
			leftItem = itemView.findViewById(R.id.includervitemleft);
			title = (TextView) leftItem.findViewById(R.id.txtPreferenceItemTitle);
			icon = (ImageView) leftItem.findViewById(R.id.imgPreferencesrvLogo);
			selectedIcon = (ImageView) leftItem.findViewById(R.id.imgPreferencesrvLogo);
			background = (RelativeLayout) leftItem.findViewById(R.id.rlItemPreferencesTab);
		}
	}

}
