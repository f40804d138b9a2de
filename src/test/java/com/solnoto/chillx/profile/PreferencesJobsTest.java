/*
 * Tests the preferences and interests screens of PreferencesActivity against a server that already
 * knows the user. Each test first signs up, then often seeds preferences through api, opens the
 * screen and polls with await until the asynchronous fetch lands. Lists are measured and laid out
 * at 720×1280 by hand so that RecyclerView creates rows that can be clicked. Saving is checked by
 * reading the data back from the server after onBackPressed.
 */
package com.solnoto.chillx.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.activity.PreferencesActivity;
import com.solnoto.chillx.adapter.InterestsAdapter;
import com.solnoto.chillx.fragment.InterestsExploreFragment;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** Preferences and interests of a user the server knows, loaded and saved. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreferencesJobsTest extends ProfileTestBase {
    /**
     * Runs before each test, so every test starts from a signed-up user whose userId the api calls
     * use.
     */
    @Before
    public void knownUser() throws Exception {
        signUp();
    }

    // Preferences: the pages load the user's choices from the server; a changed choice is sent
    // back when the screen is left.
    @Test
    public void preferencesLoadFromAndSaveToServer() throws Exception {
        // Seeds Profiles=2 on the server, so a stored "2" later proves that the screen fetched it.
        api("V2_17_Set_UserPreferences", "UserID=" + userId + "&Profiles=2&Categories=1&Durations=3&Interests=");
        final PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The fetch is asynchronous, so the test polls until CINE_PREFS holds the server's
        // profiles value.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(app.getSharedPreferences("CINE_PREFS", 0).getString("profiles", null));
            }
        }));
        RecyclerView list = screen.findViewById(R.id.rvPreferencesTabsList);
        // Without an exact measure and layout, RecyclerView creates no children and getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Tapping the first tab adds profile 1. The later check expects both that 1 and the seeded
        // 2.
        list.getChildAt(0).findViewById(R.id.rlItemPreferencesTab).performClick();
        // Leaving the screen is what sends the changed choices, so the server is read only after
        // this call.
        screen.onBackPressed();
        // Reads back what the server now holds, polling because the save request runs off the main
        // thread.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String sent = api("V2_17_Get_UserPreferences", "UserID=" + userId)
                        .getJSONArray("UserPreferences").getJSONObject(0).getString("Profiles");
                return sent.contains("1") && sent.contains("2");
            }
        }));
    }

    // Interests: a user who chose English (as the first-run language screen stores it) is
    // offered the search box on the interests page.
    @Test
    public void englishUserSeesInterestSearch() {
        UserPrefs.getInstance(app).setLanguage(LanguageFragment.Language.English,
                app.getString(LanguageFragment.Language.English.fontFileNameRes), true);
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        screen.findViewById(R.id.btnIntrestsTab).performClick();
        // Runs the fragment transaction posted by the tab click before the search box is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edttxtSearchKeyword).getVisibility());
    }

    // Interests: the genre sync that ends after the user has left the screen does not crash.
    @Test
    public void genreSyncEndingAfterLeavingInterestsDoesNotCrash() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        controller.get().findViewById(R.id.btnIntrestsTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The explore fragment can be nested inside other fragments, so find searches the child
        // fragment managers too.
        InterestsExploreFragment explore = find(controller.get().getSupportFragmentManager().getFragments());
        // The activity is destroyed first and the genre result is delivered afterwards. The test
        // passes if that late result throws nothing.
        controller.pause().stop().destroy();
        explore.onTaskResult(new Object[0]);
    }

    /**
     * Depth-first: a fragment is checked before its children. The first match is returned, or null
     * when none exists, including for an empty list.
     */
    private static InterestsExploreFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            InterestsExploreFragment found = f instanceof InterestsExploreFragment ? (InterestsExploreFragment) f
                    : find(f.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Interests: the explore page lists the genres not yet chosen (V2_18); picking one moves it
    // (the tapped one, not its neighbour) to the chosen ones, which are sent with the preferences.
    @Test
    public void interestPickedFromExploreIsSaved() throws Exception {
        // Interest 12 is seeded as already chosen. The final set comparison expects it to show as
        // Comedy next to the picked genre.
        api("V2_17_Set_UserPreferences", "UserID=" + userId + "&Profiles=2&Categories=1&Durations=3&Interests=12");
        final PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        final RecyclerView explore = exploreOfThreeGenres(screen);
        // The title is read before the tap, because the row leaves this list once it is picked.
        final String picked = ((TextView) explore.getChildAt(0).findViewById(R.id.txtIntereststabItemtitle)).getText().toString();
        explore.getChildAt(0).findViewById(R.id.circleView).performClick();
        // 300 ms covers the check mark's 200 ms delay, after which the row moves out of the
        // explore list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Three genres minus the one picked leaves two.
        assertEquals(2, explore.getAdapter().getItemCount());
        screen.onBackPressed();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray genres = api("V2_18_Get_Interests", "UserID=" + userId).getJSONArray("UserProfile");
                Set<String> chosen = new HashSet<String>();
                for (int i = 0; i < genres.length(); i++) {
                    if (genres.getJSONObject(i).getInt("Selected") == 1) {
                        chosen.add(genres.getJSONObject(i).getString("Interest_Display_Name"));
                    }
                }
                // An exact set comparison, so a wrongly moved neighbour or any extra selected
                // genre fails the test.
                return chosen.equals(new HashSet<String>(Arrays.asList(picked, "Comedy")));
            }
        }));
    }

    // Interests: two genres picked in quick succession (within the check mark's 200 ms) are the
    // two tapped, and the third stays to explore.
    @Test
    public void twoQuickPicksMoveTheTappedInterests() throws Exception {
        api("V2_17_Set_UserPreferences", "UserID=" + userId + "&Profiles=2&Categories=1&Durations=3&Interests=12");
        final PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        final RecyclerView explore = exploreOfThreeGenres(screen);
        // The third title is captured before any tap shifts the rows.
        final String third = ((TextView) explore.getChildAt(2).findViewById(R.id.txtIntereststabItemtitle)).getText().toString();
        explore.getChildAt(0).findViewById(R.id.circleView).performClick();
        explore.getChildAt(1).findViewById(R.id.circleView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After two moves the untouched genre is the only one left, so it sits at index 0.
        assertEquals(third, ((InterestsAdapter) explore.getAdapter()).interests.get(0).label);
    }

    /** Opens the screen's interests tab and waits for its explore list to show three genres, laid out. */
    private RecyclerView exploreOfThreeGenres(PreferencesActivity screen) throws Exception {
        screen.findViewById(R.id.btnIntrestsTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView explore = screen.findViewById(R.id.rvPreferencesInterestsExploreTabsList);
        // The adapter is set and filled asynchronously, so the test waits for it to exist and to
        // hold exactly three items.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return explore.getAdapter() != null && explore.getAdapter().getItemCount() == 3;
            }
        }));
        // The laid-out rows are what callers click by child index.
        explore.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        explore.layout(0, 0, 720, 1280);
        return explore;
    }
}
