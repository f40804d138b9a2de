package com.solnoto.chillx.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.activity.HistoryActivity;
import com.solnoto.chillx.activity.PreferencesActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.fragment.ProfileItemsFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 84-86: the profile page and the history of a user the server knows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileHistoryTest extends ProfileTestBase {
    private long userId;

    @Before
    public void signUp() throws Exception {
        // A user the server knows, named, who liked a movie (101) and a game (301).
        userId = api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809").getLong("USER_ID");
        api("V2_15_Set_UserProfile", "UserID=" + userId + "&username=Asha");
        JSONArray actions = new JSONArray();
        for (int id : new int[]{101, 301}) {
            actions.put(new JSONObject().put("UserID", userId).put("PContentID", id).put("ActionType", "Liked")
                    .put("Remark", "").put("Datetime", System.currentTimeMillis()));
        }
        api("V2_19_Set_UserActions", "UserID=" + userId + "&UserActions="
                + URLEncoder.encode(new JSONObject().put("Actions", actions).toString(), "UTF-8"));
        UserPrefs.getInstance(app).setUserId(userId);
    }

    private JSONObject api(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/V2/" + name + ".php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // #84 Profile: the name comes from V2_15 and the liked counter from the history (V2_16).
    @Test
    public void profileShowsNameAndCounters() throws Exception {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(text(profile, R.id.txtUserName) + " / " + text(profile, R.id.tvLikedCounter), await(new Callable<Boolean>() {
            public Boolean call() {
                return "Asha".equals(text(profile, R.id.txtUserName)) && "2".equals(text(profile, R.id.tvLikedCounter));
            }
        }));
    }

    // #86 History: all recorded actions, then only those of the chosen category.
    @Test
    public void historyListsActionsByCategory() throws Exception {
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rvHistoryTab);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        }));
        history.findViewById(R.id.rbtnvwGame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // #85 Remove from history: the row's close button asks first; confirming drops the entry.
    @Test
    public void historyEntryRemovedAfterConfirm() throws Exception {
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rvHistoryTab);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        }));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.imgvwClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) history.getSupportFragmentManager()
                .findFragmentByTag("deleteItemConfirmationDialog");
        assertEquals(2, list.getAdapter().getItemCount());
        confirm.getDialog().findViewById(R.id.btn_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, UserPrefs.getInstance(app).getDownloadTask().getAllActionsByType()
                .get(ProfileItemsFragment.ProfileCategory.all).size());
    }

    // #87 Preferences: the pages load the user's choices from the server; a changed choice is sent
    // back when the screen is left.
    @Test
    public void preferencesLoadFromAndSaveToServer() throws Exception {
        api("V2_17_Set_UserPreferences", "UserID=" + userId + "&Profiles=2&Categories=1&Durations=3&Interests=");
        final PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(app.getSharedPreferences("CINE_PREFS", 0).getString("profiles", null));
            }
        }));
        RecyclerView list = screen.findViewById(R.id.rvPreferencesTabsList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.rlItemPreferencesTab).performClick();
        screen.onBackPressed();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String sent = api("V2_17_Get_UserPreferences", "UserID=" + userId)
                        .getJSONArray("UserPreferences").getJSONObject(0).getString("Profiles");
                return sent.contains("1") && sent.contains("2");
            }
        }));
    }

    // #88 Interests: the explore page lists the genres not yet chosen (V2_18); picking one moves it
    // to the chosen ones, which are sent with the preferences.
    @Test
    public void interestPickedFromExploreIsSaved() throws Exception {
        api("V2_17_Set_UserPreferences", "UserID=" + userId + "&Profiles=2&Categories=1&Durations=3&Interests=12");
        final PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        screen.findViewById(R.id.btnIntrestsTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView explore = screen.findViewById(R.id.rvPreferencesInterestsExploreTabsList);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return explore.getAdapter() != null && explore.getAdapter().getItemCount() == 3;
            }
        }));
        explore.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        explore.layout(0, 0, 720, 1280);
        explore.getChildAt(0).findViewById(R.id.circleView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, explore.getAdapter().getItemCount());
        screen.onBackPressed();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray genres = api("V2_18_Get_Interests", "UserID=" + userId).getJSONArray("UserProfile");
                int chosen = 0;
                for (int i = 0; i < genres.length(); i++) {
                    chosen += genres.getJSONObject(i).getInt("Selected");
                }
                return chosen == 2;
            }
        }));
    }
}
