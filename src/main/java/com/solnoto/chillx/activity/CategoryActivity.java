package com.solnoto.chillx.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.solnoto.chillx.fragment.CategoryFragment;

/**
 * Screen that hosts a CategoryFragment. The "toolbarName" extra is required, because a missing
 * extras bundle throws on the first line.
 */
public class CategoryActivity extends HostActivity {

    @SuppressWarnings("unused")
    private static final String TAG = CategoryActivity.class.getSimpleName();
    /**
     * Load states are exposed for other code to read. Both start as LoadState.IDLE.
     */
    public int tagsState = LoadState.IDLE;
    public int categoriesState = LoadState.IDLE;
    private CategoryFragment categoryFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getIntent().getExtras().getString("toolbarName"));
        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        categoryFragment = (CategoryFragment) findFragmentByTag(CategoryFragment.class.getSimpleName());
        if (categoryFragment == null) {
            // After a restore the lookup above sets the field to the restored fragment, so onRetry
            // reaches it too.
            categoryFragment = new CategoryFragment();
            categoryFragment.setArguments(getIntent().getExtras());
            showFragment(categoryFragment,
                    categoryFragment.getClass().getSimpleName());
        }
    }

    @Override
    public final void onRetry() {
        super.onRetry();
        if (categoryFragment != null) {
            CategoryFragment fragment = categoryFragment;
            boolean reloading = false;
            // Lists are reloaded only in standalone mode, where no host fragment loads them.
            if (fragment.host == null) {
                // Reload only lists that are empty and not being loaded right now
                if ((fragment.contentByTab == null || fragment.contentByTab.isEmpty())
                        && (fragment.contentTask == null
                        || fragment.contentTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    fragment.fetchContent();
                    reloading = true;
                }
                if ((fragment.tagsByTab == null || fragment.tagsByTab.isEmpty())
                        && (fragment.trendingTagsTask == null
                        || fragment.trendingTagsTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    fragment.fetchTrendingTags();
                    reloading = true;
                }
            }
            // If nothing was reloaded, the adapter is redrawn so the retry still refreshes the
            // list.
            if (!reloading) {
                fragment.contentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onError(final String urlRequested) {
        // This is a substring match. Only failures of the categories or trending-tags requests
        // reach the base handler, and all others are ignored.
        if (urlRequested.contains("/V2_03_Get_AllCategories.php?") ||
                urlRequested.contains("/V2_04_Get_TrendingTags.php?")) {
            super.onError(urlRequested);
            tagsState = LoadState.FAILED;
        }
    }
}
