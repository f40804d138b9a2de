/*
 * Shows the user's recorded actions in a list and lets the user filter them by category with a row
 * of radio tabs or an "all" label. The data is a map from category to sorted set of UserAction,
 * held by the ActionManager in UserPrefs. loadHistory runs a UserHistorySyncTask in the
 * background, and onTaskResult then reads the map again. refreshList copies the set for
 * currentFilter into the adapter, and setFilter, reloadData and onRefresh all reach the list
 * through it. While the fragment is resumed it is also registered as a listener on the
 * ActionManager. A confirmation dialog's positive click deletes selectedItem from disk (for saved
 * items), from the map and from the adapter.
 */
package com.solnoto.chillx.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.ProfileItemsAdapter;
import com.solnoto.chillx.callback.ActionListener;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.UserHistorySyncTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.ListSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedSet;

public class HistoryFragment extends BaseFragment
    implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
               AlertDialogFragment.DialogListener,
               ItemsCallback, ActionListener {

  public static final String TAG = HistoryFragment.class.getSimpleName();

  private RecyclerView historyList;
  private LinearLayout noDataView;
  /**
   * Set by onTaskResult when the task's first result value is 1 and read by reloadIfNeeded on the
   * next onStart; loadHistory clears it before starting so the same request is not run twice.
   */
  private  boolean needsReload;
  /**
   * False from the start of loadHistory until onTaskResult. refreshList shows the empty-data view
   * only when this is true, so the view does not appear while a load is still running.
   */
  private boolean dataLoaded;
  private Button goBackButton;
  private TextView allLabel;
  private RadioGroup tabGroup;
  private RadioButton videoTab;
  private RadioButton gameTab;
  private RadioButton movieTab;
  private RadioButton appTab;
  private RadioButton channelTab;



  /**
   * The same ActionManager that supplies itemsByType. This fragment is added as its listener in
   * onResume and removed in onPause, so onRefresh only arrives while the fragment is resumed.
   */
  private ActionManager dataObserver;

  /**
   * Key into itemsByType for the rows shown; the constructor starts it at all and setFilter
   * changes it.
   */
  private ProfileItemsFragment.ProfileCategory currentFilter;
  /**
   * Not assigned in this class; it must already hold the row the user chose when onPositiveClick
   * runs, because that method reads its type, file and category without a null check.
   */
  public UserAction selectedItem;

  /**
   * The category "all" holds every item, which is why a deletion removes the item both from its
   * own category and from "all".
   */
  private Map<ProfileItemsFragment.ProfileCategory,SortedSet<UserAction>> itemsByType;
  /**
   * Stays null until the first onActivityCreated; the instance is then kept and reattached if the
   * view is recreated.
   */
  private ProfileItemsAdapter adapter = null;

  private UserActionLogger repository;
  private UserHistorySyncTask loadTask;

  public HistoryFragment() {
    currentFilter = ProfileItemsFragment.ProfileCategory.all;
  }

  @Override
  public final void onCreate(final Bundle bundle) {
    super.onCreate(bundle);
    this.repository = new UserActionLogger(ActivityUtils.getApplication(this));

    dataObserver = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getActionManager();
    // Read once here so that onResume can fill the list from what the ActionManager already holds
    // before the background load returns.
    itemsByType = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getActionManager().getAllActionsByType();
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater,
                                 final ViewGroup parent,
                                 final Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    final View rootView =
        inflater.inflate(R.layout.fragment_history, parent, false);

    historyList =
        (RecyclerView) rootView.findViewById(R.id.rvHistoryTab);
    historyList.setLayoutManager(
        new LinearLayoutManager(ActivityUtils.findActivity(this)));
    historyList.setItemAnimator(new DefaultItemAnimator());
    // marginSide is used for both the left and right spacing, and marginTopBottom is passed for
    // both of the last two decoration arguments.
    final int marginSide =
        ActivityUtils.findActivity(this).getResources()
        .getDimensionPixelSize(
            R.dimen.profile_item_option_row_action_icon_margin_side);
    final int marginUp =
        ActivityUtils.findActivity(this).getResources()
        .getDimensionPixelSize(
            R.dimen.profile_item_option_row_action_icon_margin_up);
    final int marginDown =
        ActivityUtils.findActivity(this).getResources()
        .getDimensionPixelSize(
            R.dimen.profile_item_option_row_action_icon_margin_down);
    final int marginTopBottom =
        ActivityUtils.findActivity(this).getResources()
        .getDimensionPixelSize(R.dimen.profile_item_margin_top_bottom);
    final ListSpacingDecoration decoration =
        new ListSpacingDecoration(
            marginSide, marginUp, marginSide, marginDown,
            marginTopBottom, marginTopBottom);
    historyList.addItemDecoration(decoration);

    noDataView =
        (LinearLayout) rootView.findViewById(R.id.linearNoData);
    goBackButton = (Button) rootView.findViewById(R.id.btnGoBack);
    goBackButton.setOnClickListener(this);
    allLabel = (TextView) rootView.findViewById(R.id.tvAll);
    allLabel.setOnClickListener(this);

    // The listener on this group drives the category filter through onCheckedChanged.
    tabGroup = (RadioGroup)  rootView.findViewById(R.id.includeBottom);
    tabGroup.setOnCheckedChangeListener(this);

    videoTab = (RadioButton) rootView.findViewById(R.id.rbtnvwVideo);
    // The same bold face is loaded separately for each of the tabs below.
    videoTab.setTypeface(
        ViewUtils.loadTypeface(ActivityUtils.findActivity(this),
                               "helvetica_bold.ttf"));
    gameTab = (RadioButton) rootView.findViewById(R.id.rbtnvwGame);
    gameTab.setTypeface(
        ViewUtils.loadTypeface(ActivityUtils.findActivity(this),
                               "helvetica_bold.ttf"));
    movieTab = (RadioButton) rootView.findViewById(R.id.rbtnvwMovies);
    movieTab.setTypeface(
        ViewUtils.loadTypeface(ActivityUtils.findActivity(this),
                               "helvetica_bold.ttf"));
    appTab = (RadioButton) rootView.findViewById(R.id.rbtnvwApps);
    appTab.setTypeface(
        ViewUtils.loadTypeface(ActivityUtils.findActivity(this),
                               "helvetica_bold.ttf"));
    channelTab = (RadioButton) rootView.findViewById(R.id.rbtnvwChannels);
    channelTab.setTypeface(
        ViewUtils.loadTypeface(ActivityUtils.findActivity(this),
                               "helvetica_bold.ttf"));
    return rootView;
  }

  @Override
  public final void onActivityCreated(final Bundle bundle) {
    super.onActivityCreated(bundle);
    // Creates the adapter and starts the load only the first time; a later view creation for the
    // same instance reuses the adapter without loading again. It runs after onCreateView because
    // loadHistory uses noDataView.
    if(adapter == null) {
      adapter = new ProfileItemsAdapter(ActivityUtils.getApplication(this), this);
      loadHistory();
    }
    historyList.setAdapter(adapter);
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Pairs with removeListener in onPause. onResume runs after onStart, so a reload requested in
    // onStart is already under way when the cached map is shown here.
    dataObserver.addListener(this);
    // itemsByType is null only when the ActionManager returned null; in that case the list is left
    // as it is.
    if (itemsByType != null) {
      reloadData();
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    dataObserver.removeListener(this);
  }

  @Override
  public final void onStart() {
    super.onStart();
    reloadIfNeeded();
  }

  /**
   * Runs only when the last load asked for a repeat (needsReload); it is called on every onStart.
   */
  public final void reloadIfNeeded() {
    if (needsReload) {
      loadHistory();
    }
  }


  // Starts the background load of the history; results arrive in onTaskResult.
  private void loadHistory() {
    ((HostActivity)ActivityUtils.findActivity(this)).showProgress();
    // Both flags are reset before the task starts. This keeps the empty view hidden during the
    // load and stops onStart from queuing another load; onTaskResult hides the progress shown
    // above.
    dataLoaded = false;
    needsReload = false;
    noDataView.setVisibility(View.GONE);
    this.loadTask =
        new UserHistorySyncTask(ActivityUtils.getApplication(this), this);
    AsyncTaskRunner.executeTask(loadTask, new Void[0]);
  }

  @Override
  public void onCheckedChanged(
      final RadioGroup radioGroup, final int id) {
    // Each tab case follows the same steps: raise the host's action layout, show the "all" label,
    // give the chosen tab yellow text and its selected icon and background, reset the other tabs,
    // then call setFilter. For example, checking the apps tab sets the filter to applications, and
    // refreshList then shows itemsByType.get(applications).
    switch (id) {
      case R.id.btnGoBack:
        ActivityUtils.findActivity(this).onBackPressed();
        break;
      case R.id.rbtnvwApps:
        ((HostActivity) getActivity()).setActionLayoutBottomMargin(
            getResources().getDimensionPixelSize(
                R.dimen.nav_buttons_shift_range_up));
        allLabel.setVisibility(View.VISIBLE);
        videoTab.setTextColor(Color.WHITE);
        gameTab.setTextColor(Color.WHITE);
        movieTab.setTextColor(Color.WHITE);
        appTab.setTextColor(Color.YELLOW);
        channelTab.setTextColor(Color.WHITE);


        videoTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.videos_w, 0, 0);
        gameTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.gamepad_w, 0, 0);
        movieTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.movies_nav_w, 0, 0);
        appTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.apps_nav_r, 0, 0);
        channelTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.channel_w, 0, 0);
        videoTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.videos_search_tab));
        gameTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.games_search_tab));
        movieTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.movies_search_tab));
        appTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab_selected));
        channelTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        // Styling comes first, then setFilter; setFilter rebuilds the list only when the category
        // actually changes.
        setFilter(ProfileItemsFragment.ProfileCategory.applications);
        break;
      case R.id.rbtnvwGame:
        ((HostActivity) getActivity()).setActionLayoutBottomMargin(
            getResources().getDimensionPixelSize(
                R.dimen.nav_buttons_shift_range_up));
        allLabel.setVisibility(View.VISIBLE);
        videoTab.setTextColor(Color.WHITE);
        gameTab.setTextColor(Color.YELLOW);
        movieTab.setTextColor(Color.WHITE);
        appTab.setTextColor(Color.WHITE);
        channelTab.setTextColor(Color.WHITE);

        videoTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.videos_w, 0, 0);
        gameTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.gamepad_r, 0, 0);
        movieTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.movies_nav_w, 0, 0);
        appTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.apps_nav_w, 0, 0);
        channelTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.channel_w, 0, 0);

        videoTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.videos_search_tab));
        gameTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.games_search_tab_selected));
        movieTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.movies_search_tab));
        appTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        channelTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        setFilter(ProfileItemsFragment.ProfileCategory.games);
        break;
      case R.id.rbtnvwMovies:
        ((HostActivity) getActivity()).setActionLayoutBottomMargin(
            getResources().getDimensionPixelSize(
                R.dimen.nav_buttons_shift_range_up));
        allLabel.setVisibility(View.VISIBLE);
        videoTab.setTextColor(Color.WHITE);
        gameTab.setTextColor(Color.WHITE);
        movieTab.setTextColor(Color.YELLOW);
        appTab.setTextColor(Color.WHITE);
        channelTab.setTextColor(Color.WHITE);


        videoTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.videos_w, 0, 0);
        gameTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.gamepad_w, 0, 0);
        movieTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.movies_nav_r, 0, 0);
        appTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.apps_nav_w, 0, 0);
        channelTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.channel_w, 0, 0);
        videoTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.videos_search_tab));
        gameTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.games_search_tab));
        movieTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.movies_search_tab_selected));
        appTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        channelTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        setFilter(ProfileItemsFragment.ProfileCategory.movie);

        break;

      case R.id.rbtnvwVideo:
        ((HostActivity) getActivity()).setActionLayoutBottomMargin(
            getResources().getDimensionPixelSize(
                R.dimen.nav_buttons_shift_range_up));
        allLabel.setVisibility(View.VISIBLE);
        videoTab.setTextColor(Color.YELLOW);
        gameTab.setTextColor(Color.WHITE);
        movieTab.setTextColor(Color.WHITE);
        appTab.setTextColor(Color.WHITE);
        channelTab.setTextColor(Color.WHITE);


        videoTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.videos_r, 0, 0);
        gameTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.gamepad_w, 0, 0);
        movieTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.movies_nav_w, 0, 0);
        appTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.apps_nav_w, 0, 0);
        channelTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.channel_w, 0, 0);
        videoTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.videos_search_tab_selected));
        gameTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.games_search_tab));
        movieTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.movies_search_tab));
        appTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        channelTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        setFilter(ProfileItemsFragment.ProfileCategory.video);
        break;

      // RadioGroup.clearCheck, called from the "all" label click, reports a checked id of -1,
      // which lands here and leaves styling and filter to onClick.
      default:
        break;
    }
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.btnGoBack:
        ActivityUtils.findActivity(this).onBackPressed();
        break;
      case R.id.tvAll:
        // clearCheck runs first so that no tab stays checked; this also means checking the same
        // tab again later fires onCheckedChanged. The label hides itself because "all" is now the
        // current view.
        tabGroup.clearCheck();
        allLabel.setVisibility(View.GONE);

        videoTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.videos_w, 0, 0);
        gameTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.gamepad_w, 0, 0);
        movieTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.movies_nav_w, 0, 0);
        appTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.apps_nav_w, 0, 0);
        channelTab.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.channel_w, 0, 0);

        videoTab.setTextColor(Color.WHITE);
        gameTab.setTextColor(Color.WHITE);
        movieTab.setTextColor(Color.WHITE);
        appTab.setTextColor(Color.WHITE);
        channelTab.setTextColor(Color.WHITE);

        videoTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.videos_search_tab));
        gameTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.games_search_tab));
        movieTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.movies_search_tab));
        appTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        channelTab.setBackground(
            ContextCompat.getDrawable(
                ActivityUtils.findActivity(this),
                R.drawable.apps_search_tab));
        // setFilter refreshes the list only when the filter was not already all; the explicit
        // notify below redraws the list in every case. The host's action layout then goes back to
        // its normal margin.
        setFilter(ProfileItemsFragment.ProfileCategory.all);
        adapter.notifyDataSetChanged();
        ((HostActivity) getActivity()).setActionLayoutBottomMargin(
            getResources().getDimensionPixelSize(
                R.dimen.nav_buttons_shift_range_normal));
        break;
      default:
        break;

    }
  }

  /**
   * Selecting the category already shown does nothing; for example, tapping the games tab while
   * games is current triggers no refresh.
   */
  private void setFilter(final ProfileItemsFragment.ProfileCategory filter) {
    if (this.currentFilter != filter) {
      this.currentFilter = filter;
      refreshList();
    }
  }


  @Override
  public final void onPositiveDismiss(final String tag) {}

  @Override
  public final void onPositiveClick(final String tag, final int id) {
    // The tag must match the one the confirmation dialog was shown with; if the dialog is no
    // longer in the fragment manager, nothing is deleted.
    if (tag.equals("deleteItemConfirmationDialog")) {
      final DialogFragment alert = (DialogFragment) getFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");
      if (alert != null) {
        // Only Saved actions have a downloaded file to remove; other types skip straight to
        // removing the list entry.
        if (selectedItem.actionType ==
            UserAction.ActionType.Saved) {
          final File file =
              selectedItem.toContentItem().getFile(
                  ActivityUtils.getApplication(this));
          // Success is reported when the path is not a regular file (there is nothing to delete)
          // or when File.delete succeeds; failure is reported only for a regular file that could
          // not be deleted.
          if (!file.isFile() || file.delete()) {
            Toast.makeText(ActivityUtils.getApplication(this), ActivityUtils.findActivity(this).getResources().getString(R.string.download_delete_file_success), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(ActivityUtils.getApplication(this), ActivityUtils.findActivity(this).getResources().getString(R.string.download_delete_file_failed), Toast.LENGTH_SHORT).show();
          }
          // File.delete removes a directory only when it is empty; the result is not checked and
          // no message is shown for it.
          if (file.isDirectory()) {
            file.delete();
          }
        }
        // The item is passed to the UserActionLogger before it is removed from the in-memory
        // structures below.
        repository.recordAction(selectedItem);
        // The same item is removed from its own category's set (found through
        // contentType.getAdCategory()) and from the "all" set, so switching tabs later does not
        // bring it back.
        itemsByType.get(selectedItem.contentType.getAdCategory()).remove(selectedItem);
        itemsByType.get(ProfileItemsFragment.ProfileCategory.all).remove(selectedItem);
        // id is the adapter position of the row. The adapter list is a copy made in refreshList,
        // so removing from the sets above does not change it; it has to be edited here as well.
        adapter.items.remove(id);
        // notifyItemRemoved animates the removal, and the range change rebinds the rows from that
        // position on so their positions stay correct. For example, deleting position 2 out of 5
        // leaves 4 items, and rows from position 2 onward are rebound.
        adapter.notifyItemRemoved(id);
        adapter.notifyItemRangeChanged(id, adapter.items.size());
        alert.dismiss();
      }
    }
  }

  @Override
  public final void onNegativeDismiss(final String tag) {
    // A negative dismiss only closes the confirmation dialog; no data changes.
    if (tag.equals("deleteItemConfirmationDialog")) {
      final DialogFragment alert = (DialogFragment) getFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");
      if (alert != null) {
        alert.dismiss();
      }
    }
  }

  @Override
  public final void onNegativeClick(final String tag, final int id) {

  }

  @Override
  public final void onTaskResult(final Object[] taskResult) {
    // Set before refreshList so that an empty result can show the no-data view.
    dataLoaded = true;
    ((HostActivity)ActivityUtils.findActivity(this)).hideProgress();
    // The first result element is cast to Integer; a value of 1 asks for one more load, which runs
    // on the next onStart through reloadIfNeeded.
    if ((Integer) taskResult[0] == 1) {
      needsReload = true;
    }
    // The list is rebuilt from the ActionManager's map, not from the task's result array.
    itemsByType = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getActionManager().getAllActionsByType();
    refreshList();
  }

  /**
   * The empty branch covers three cases: no map at all, no entry for the current category, or an
   * empty set. The view shows "no data" only after a load has finished, and the adapter is given
   * null. Otherwise the sorted set is copied into an ArrayList, which keeps the set's order.
   */
  private void refreshList() {
    if (itemsByType == null || itemsByType.get(currentFilter) == null
        || itemsByType.get(currentFilter).size() <= 0) {
      if (dataLoaded) {
        noDataView.setVisibility(View.VISIBLE);
        // With nothing to show, the "all" label is hidden as well.
        allLabel.setVisibility(View.GONE);
      }
      adapter.setItems(null);
    } else {
      adapter.setItems(
          new ArrayList<UserAction>(itemsByType.get(currentFilter)));
      noDataView.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onCancel() {
  }

  @Override
  public final void onRefresh() {
    // The callback may arrive off the main thread, and reloadData changes views, so the reload is
    // posted to the UI thread; runOnUiThread runs the task at once if it is already on that
    // thread.
    ActivityUtils.findActivity(this).runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        reloadData();
      }
    });
  }

  /**
   * Reads the ActionManager's current map and redraws the list without starting the background
   * task; onResume and onRefresh use it.
   */
  public final void reloadData() {
    itemsByType = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getActionManager().getAllActionsByType();
    refreshList();
  }
}
