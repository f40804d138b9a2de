/*
 * Lists the stored user actions for one profile tab, filtered by the category chosen in the parent
 * ProfileFragment. onCreate picks the tab from its arguments, onCreateView builds the list, and
 * onActivityCreated creates the adapter once. Each onStart reloads the category-to-actions map and
 * calls refreshList. refreshList copies the selected category's set, drops rows that should not
 * show for this tab, and fills the adapter or shows a tab-specific empty message. The dialog
 * callbacks act on selectedItem: they record it through itemStore, remove it from its category set
 * and from the "all" set, and delete its adapter row.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.adapter.ProfileItemsAdapter2;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PurchasedItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.ListSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Lists the content items of one tab in the user's profile page.
 */
public class ProfileItemsFragment extends BaseFragment
	implements AlertDialogFragment.DialogListener, ItemsCallback {

	// local variables required for current fragment
	private final String TAG24 = ProfileItemsFragment.class.getSimpleName();
	/**
	 * Gets a recordAction call for every item the fragment drops from the saved tab or deletes
	 * through a dialog.
	 */
	private UserActionLogger itemStore;

	// Layout fields for the fragment
	private TextView emptyText;
	private RecyclerView recyclerView;
	private ProfileItemsAdapter2 adapter;
	private View rootView;
	/**
	 * Chooses the per-tab pruning in refreshList, the empty-list message and which dialog branches
	 * run.
	 */
	public ProfileFragment.Tab tabType;

	public Resources resources;

	// filter by category
	public enum ProfileCategory {all, movie, video, games, applications,shortmovies};
	/**
	 * Copied again from the parent's selectedFilter before every refresh, so the parent's filter
	 * always wins.
	 */
	private ProfileCategory selectedCategory = ProfileCategory.all;
	/**
	 * Stays null until loadItems runs. The "all" entry acts as the master set, and deletions are
	 * applied both to it and to the item's own category set.
	 */
	private Map<ProfileCategory, SortedSet<UserAction>> itemsByCategory;
	/**
	 * Read by every dialog callback, so it must be set before a delete or expired-item dialog can
	 * report a click.
	 */
	public UserAction selectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		itemStore = new UserActionLogger(ActivityUtils.getApplication(this));

		Bundle args = this.getArguments();
		// The default of 0 selects the first Tab constant. An index outside the enum's range
		// throws in values()[tabType], and the arguments bundle must be present.
		int tabType = args.getInt("profileTabTypeId", 0);
		this.tabType = ProfileFragment.Tab.values()[tabType];

		// Cached so later string and dimension lookups don't need the activity again.
		resources = ActivityUtils.getActivity(this).getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_profile_actions,
				container, false);

		// configure the card list/grid view
		emptyText = (TextView) rootView.findViewById(R.id.tvNoItemFound);

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rvProfileResume);
		recyclerView.setLayoutManager(new LinearLayoutManager(ActivityUtils.getActivity(this)));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		int horizontalSpacing = resources
				.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_side);
		int topSpacing = resources
				.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_up);
		int bottomSpacing = resources
				.getDimensionPixelSize(R.dimen.profile_item_option_row_action_icon_margin_down);

		// The same side margin is passed for both horizontal positions. The top and bottom values
		// are each passed twice.
		ListSpacingDecoration spacing = new ListSpacingDecoration(
				horizontalSpacing, topSpacing, horizontalSpacing, bottomSpacing,
				topSpacing,
				bottomSpacing);
		recyclerView.addItemDecoration(spacing);


		// Lets refreshList run now that emptyText and recyclerView exist. refreshList returns
		// early while this flag is false.
		loading = true;

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set up adapter for RecyclerView list/grid view
		if (adapter == null) {
			// items and categories are not loaded at this point,
			// see onStart()
			adapter = new ProfileItemsAdapter2(this, tabType);

			// Assumes this fragment is hosted as a child of ProfileFragment, because the cast
			// fails otherwise.
			ProfileFragment parent = (ProfileFragment) getParentFragment();
			selectedCategory = parent.selectedFilter;
			ProfileFragment.refreshPage(this);
		}

		// Runs on every view creation because the adapter survives while recyclerView is a new
		// view each time.
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onStart() {
		super.onStart();

		// refresh data when returning to the screen (but not when changing categories)
		loadItems();
	}

	/**
	 * Replaces the whole map from the action manager on each call, so changes made elsewhere show
	 * up when the screen returns.
	 */
	public void loadItems() {
		// Load the appropriate items list (into itemsByCategory map)
		UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
		itemsByCategory = prefs.getActionManager()
				.getActionsByType(tabType.toContentType());

		refreshList();
	}

	/**
	 * Called after categorized item sets have been loaded locally
	 */
	public void refreshList() {

		// Skips the refresh until the adapter exists and onCreateView has set loading.
		if (adapter == null || !loading)
			return;

		ProfileFragment parent = (ProfileFragment) getParentFragment();
		selectedCategory = parent.selectedFilter;

		// create items as a list
		if (itemsByCategory != null && itemsByCategory.get(selectedCategory) != null) {
			emptyText.setVisibility(View.GONE);
			// If the selected category has no set, this block is skipped and the adapter keeps
			// whatever rows it already had.
			SortedSet<UserAction> itemSet = itemsByCategory
					.get(selectedCategory);
			// The cast assumes the action manager stores TreeSets. Pruning below works on a
			// separate ArrayList, so the stored set keeps every entry.
			TreeSet<UserAction> tSet = (TreeSet<UserAction>) itemSet;
			List<UserAction> list = new ArrayList<UserAction>(
					(SortedSet<UserAction>) tSet.clone());

			// configure items specific to tab type
			if (tabType == ProfileFragment.Tab.purchased) {
				// Expired purchases are hidden from the list only. They stay in itemsByCategory.
				for (Iterator<UserAction> iterator = list.iterator(); iterator.hasNext(); ) {
					if ( ((PurchasedItem) iterator.next()).isExpired(ActivityUtils.getApplication(this)) ) {
						// remove expired items
						iterator.remove();
					}
				}
			}
			else if (tabType == ProfileFragment.Tab.resume) {
				// show the 'my videos', resume header
				parent.setResumeCount(list.size());
			}
			else if (tabType == ProfileFragment.Tab.saved) {
				// A video-play download whose target path is a directory is dropped from the list
				// and recorded. A path that is a plain file is kept.
				for (Iterator<UserAction> iterator = list.iterator(); iterator.hasNext(); ) {
					SavedItem item = (SavedItem) iterator.next();
					if (item.getPlaybackMode() == MediaItem.PlaybackMode
							.VideoPlay) {
						File destFile = item.toContentItem()
								.getFile(
										ActivityUtils.getApplication(this));

						if (destFile.isDirectory()) {
							destFile.delete(); // deletes only if its empty dir
							iterator.remove();
							this.itemStore.recordAction(item);
						}

					}
				}

			}

			// The adapter receives the pruned order-preserving list. For example, three purchases
			// with two expired leave one row.
			adapter.setItems(list);
		}

		// This also covers a list pruned to zero, such as a purchased tab where every item has
		// expired. In that case the message shows and the resume count is reset.
		if (adapter.getItemCount() == 0) {
			if (tabType == ProfileFragment.Tab.resume) {
				parent.setResumeCount(0);
			}
			emptyText.setVisibility(View.VISIBLE);

			// custom place-holder messages per tab:
			switch (tabType.toContentType()) {

				case Liked:
					emptyText.setText(resources
							.getString(R.string.no_liked_items_found));
					break;

				case Resume:
					emptyText.setText(resources
							.getString(R.string.no_resume_items_found));
					break;

				case Saved:
					emptyText.setText(resources
							.getString(R.string.no_saved_items_found));
					break;

				case Purchased:
					emptyText.setText(resources
							.getString(R.string.no_purchased_items_found));
					break;

				default:
					break;
			}

			// Runs after the message is set, so the adapter is cleared whenever the count was
			// zero.
			adapter.setItems(null);
		}

		// Runs on both paths so the view matches whatever the adapter now holds.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter already exists here because onActivityCreated runs before onResume.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Dismiss listener for dialogs owned by this fragment
	 */
	@Override
	public void onNegativeDismiss(String dialogId) {
	}

	/**
	 * Positive button handler for dialogs owned by this fragment
	 */
	@Override
	public void onPositiveClick(String dialogId, int position) {
		// Dialog ids double as fragment-manager tags, so the same string finds the dialog
		// instance.
		if (dialogId.equals("deleteItemConfirmationDialog")) {

			DialogFragment deleteItemDialog = (DialogFragment)
					getFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");

			if (deleteItemDialog != null) {

				// A success toast is shown whenever no failure is detected, including when no file
				// exists. A failure toast appears only when a regular file exists but File.delete
				// returns false.
				if (tabType == ProfileFragment.Tab.saved) {
					File fileToDelete = selectedItem.toContentItem()
							.getFile(ActivityUtils.getApplication(this));

					if (fileToDelete.isFile() && !fileToDelete.delete()) {
						Toast.makeText(
								ActivityUtils.getApplication(this),
								resources
										.getString(R.string.download_delete_file_failed),
								Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(
								ActivityUtils.getApplication(this),
								resources
										.getString(R.string.download_delete_file_success),
								Toast.LENGTH_SHORT).show();
					}
					// java.io.File.delete removes a directory only when it is empty, so a
					// non-empty directory stays.
					if (fileToDelete.isDirectory()) {
						fileToDelete.delete(); // deletes only if its empty dir
					}
				}
				// Recorded on every tab, not just the saved tab.
				itemStore.recordAction(selectedItem);

				// remove selectedItem from the category list and the master list, and refresh view
				itemsByCategory.get(selectedItem.contentType.getAdCategory()).remove(selectedItem);
				itemsByCategory.get(ProfileCategory.all).remove(selectedItem);

				adapter.removeItem(position);
				deleteItemDialog.dismiss();
			}

			// show total number of resume actions in settings bar
			if (tabType == ProfileFragment.Tab.resume) {
				ProfileFragment parentFrag = (ProfileFragment) getParentFragment();
				parentFrag.setResumeCount(adapter.getItemCount());
			}
			else {
				ProfileFragment parentFrag = (ProfileFragment) getParentFragment();
				parentFrag.onCancel();
			}
		} else if (dialogId.equals("expiredItemPurchaseConfirmationDialog")) {

			DialogFragment expiredItemPurchase = (DialogFragment)
					getFragmentManager().findFragmentByTag("expiredItemPurchaseConfirmationDialog");

			// Here we are purchasing expired items
			if (tabType != ProfileFragment.Tab.saved && tabType != ProfileFragment.Tab.resume) {
				expiredItemPurchase.dismiss();
			} else if (expiredItemPurchase != null) {
				expiredItemPurchase.dismiss();
				// The item is sent to DetailsActivity as a Serializable extra under the key
				// "record".
				MediaItem rental = selectedItem.toContentItem();

				Bundle bundle = new Bundle();
				bundle.putSerializable("record", rental);
				Intent rentItem = new Intent(ActivityUtils.getApplication(this),
						DetailsActivity.class);
				rentItem.putExtras(bundle);
				ActivityUtils.getActivity(this).startActivity(rentItem);
			}
		}
	}

	@Override
	public void onNegativeClick(String dialogId, int position) {

		if (dialogId.equals("expiredItemPurchaseConfirmationDialog")) {
			DialogFragment expiredItemPurchase = (DialogFragment)
					getFragmentManager().findFragmentByTag("expiredItemPurchaseConfirmationDialog");

			// The file is deleted only for playable downloads (movie, video, shortmovies) on the
			// saved tab. Every other case only calls dismiss().
			if (tabType == ProfileFragment.Tab.saved
					&& ((selectedItem.contentType == MediaItem.ContentCategory.movie) ||
						(selectedItem.contentType == MediaItem.ContentCategory.video)
						|| (selectedItem.contentType == MediaItem.ContentCategory.shortmovies))) {
				if (expiredItemPurchase != null) {
					// getExternalFilesDir returns null when shared storage is unavailable, so
					// every later use checks for null.
					File fileToDelete = ActivityUtils.getApplication(this)
							.getExternalFilesDir(Environment.DIRECTORY_MOVIES
									+ File.separator + selectedItem.contentId + ".mp4");
					if (fileToDelete != null && fileToDelete.isFile()
							&& !fileToDelete.isDirectory()) {
						if (!fileToDelete.delete()) {
							Toast.makeText(
									ActivityUtils.getApplication(this),
									ActivityUtils.getResources(this)
											.getString(R.string.download_delete_file_failed),
									Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(
									ActivityUtils.getApplication(this),
									ActivityUtils.getResources(this)
											.getString(
													R.string.download_delete_file_success),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								ActivityUtils.getApplication(this),
								ActivityUtils.getResources(this)
										.getString(R.string.download_delete_file_success),
								Toast.LENGTH_SHORT).show();
					}
					if (fileToDelete != null && fileToDelete.isDirectory()) {
						fileToDelete.delete(); // deletes only if
						// its empty dir
					}

					// After the file step, this follows the same dismiss, record and
					// triple-removal order as onPositiveClick.
					expiredItemPurchase.dismiss();

					itemStore.recordAction(selectedItem);

					// remove selectedItem from the category list and the master list, and refresh view
					itemsByCategory.get(selectedItem.contentType.getAdCategory()).remove(selectedItem);
					itemsByCategory.get(ProfileCategory.all).remove(selectedItem);

					adapter.removeItem(position);
				}
			} else {
				// Non-saved tabs and non-playable content only close the dialog.
				expiredItemPurchase.dismiss();
			}
		}
	}

	@Override
	public void onPositiveDismiss(String dialogId) {
		// Closes the delete dialog only if it is still attached under its tag.
		if (dialogId.equals("deleteItemConfirmationDialog")) {
			DialogFragment cancelConfirm = (DialogFragment)
					getFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");
			if (cancelConfirm != null) {
				cancelConfirm.dismiss();
			}
		}
	}

	/**
	 * Callback to notify fragment on completion of background tasks.
	 */
	@Override
	public void onTaskResult(Object[] obj) {
		// The result array is ignored. Only a redraw of current adapter rows happens here.
		adapter.notifyDataSetChanged();
	}

}
