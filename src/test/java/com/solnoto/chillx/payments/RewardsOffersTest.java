/*
 * Tests the rewards, rewards history and offers screens against the local backend. seedAction
 * posts user actions directly to the backend, as the app's action sync would. runScheduledJob runs
 * the single pending job by hand through PeriodicTasksService.onStartJob, because Robolectric
 * never runs scheduled jobs. The rewards screen only fills its list after that job has run. The
 * history and offers screens fetch on their own, and one test holds the offers reply until its
 * screen is destroyed.
 */
package com.solnoto.chillx.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.OffersActivity;
import com.solnoto.chillx.activity.RewardsActivity;
import com.solnoto.chillx.activity.RewardsHistoryActivity;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.PeriodicTasksService;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rewards points, rewards history, and offers → an offer's contents. */
public class RewardsOffersTest extends PayTestBase {

    /** Stores a user action on the backend, as the app's action sync would have sent it. */
    private void seedAction(int content, String type) throws Exception {
        // Form-encoded POST of the user id and the JSON action list, URL-encoded as one field.
        // Anything but 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/V2/V2_19_Set_UserActions.php").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        String actions = "{\"Actions\":[{\"PContentID\":" + content + ",\"ActionType\":\"" + type
                + "\",\"Action\":1,\"Datetime\":" + System.currentTimeMillis() + "}]}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(("UserID=" + USER + "&UserActions=" + URLEncoder.encode(actions, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Runs the job the screen scheduled, in the system's place (Robolectric runs no jobs). */
    private void runScheduledJob() throws Exception {
        // Exactly one pending job is expected: the one the screen scheduled on opening.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        // the public (hidden) constructor: callback, namespace, job id, extras, transient extras, ...
        Constructor<JobParameters> k = JobParameters.class.getConstructor(android.os.IBinder.class, String.class,
                int.class, PersistableBundle.class, Bundle.class, android.content.ClipData.class, int.class,
                boolean.class, boolean.class, boolean.class, android.net.Uri[].class, String[].class,
                android.net.Network.class);
        // The constructor's parameter types must match the platform's exactly, or getConstructor
        // throws NoSuchMethodException. Only the job id and extras are taken from the pending job.
        // The other arguments are null, zero or false.
        JobParameters params = k.newInstance(null, null, jobs.get(0).getId(), jobs.get(0).getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // The service is created through Robolectric and its job entry point is called directly.
        PeriodicTasksService service = Robolectric.buildService(PeriodicTasksService.class).create().get();
        service.onStartJob(params);
    }

    @Test
    public void rewardsScreenShowsPointsAfterTheSync() throws Exception {
        seedAction(101, "Liked");
        seedAction(102, "Liked");
        RewardsActivity screen = start(RewardsActivity.class, null);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvRewardsPointsList);
        // No rewards request is sent before the job runs, so the screen's data comes through the
        // job.
        assertTrue(requests("V2_12_Get_Rewards").isEmpty());

        runScheduledJob();
        // The list fills only after the job's sync completes, with four reward rows.
        waitFor(() -> list.getChildCount() == 4);

        assertEquals(1, requests("V2_12_Get_Rewards").size());
        // Two seeded likes give 20 earned points. Nothing is redeemed, so the balance equals the
        // earned points.
        assertEquals("20", ((TextView) screen.findViewById(R.id.txtEarnedPoints)).getText().toString());
        assertEquals("20", ((TextView) screen.findViewById(R.id.txtRewardsPoints)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.txtRedeemedRewardsPoints)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tvRedeemedAmount)).getText().toString().endsWith("0.02"));
        // one of the four rewards has actions: a quarter of the way
        assertEquals(25, ((android.widget.ProgressBar) screen.findViewById(R.id.rewardsProgressbar)).getProgress());
        assertTrue(texts(list).contains("Like five videos"));
    }

    /** A reward's row (from the third on, as the list opens them) opens that reward's history. */
    @Test
    public void aRewardsRowOpensItsHistory() throws Exception {
        RewardsActivity screen = start(RewardsActivity.class, null);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvRewardsPointsList);
        runScheduledJob();
        waitFor(() -> list.getChildCount() == 4);
        // The third row, index 2, carries reward id 3 and its title to the history screen.
        list.getChildAt(2).findViewById(R.id.lvPointItem).performClick();
        Intent next = nextStarted();
        assertEquals(RewardsHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("reward_id", 0));
        assertEquals("Share a video", next.getStringExtra("rewardHistoryTitle"));
    }

    @Test
    public void rewardsHistoryListsTheUsersItemsOfTheReward() throws Exception {
        // One Liked and one Saved action are seeded, but reward 1's history shows a single item.
        seedAction(101, "Liked");
        seedAction(301, "Saved");
        Bundle extras = new Bundle();
        extras.putInt("reward_id", 1);
        extras.putString("reward_points", "10");
        extras.putString("rewardHistoryTitle", "Like five videos");
        RewardsHistoryActivity screen = start(RewardsHistoryActivity.class, extras);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvRewardsMovies);

        waitFor(() -> list.getChildCount() > 0);

        assertEquals("Like five videos", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).toString(), texts(list).contains("Harbour Run"));
        // At least one request, since the screen may fetch more than once while it loads.
        assertTrue(requests("V2_16_Get_UserHistoryDetails").size() >= 1);
        assertEquals(View.GONE, screen.findViewById(R.id.linearNoData).getVisibility());
    }

    @Test
    public void rewardsHistoryWithNothingShowsTheEmptyPanel() throws Exception {
        Bundle extras = new Bundle();
        // Reward 3 has no seeded actions, so the history comes back empty and the no-data panel is
        // shown.
        extras.putInt("reward_id", 3);
        RewardsHistoryActivity screen = start(RewardsHistoryActivity.class, extras);
        final View empty = screen.findViewById(R.id.linearNoData);

        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rvRewardsMovies)).getChildCount());
    }

    /** Leaving the offers before they arrive: the late list reaches no screen. */
    @Test
    public void leavingTheOffersBeforeTheyArrive() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // The handler blocks on the latch, so the offers reply is held until the screen is gone.
        // An interrupt is re-flagged on the thread before replying.
        server.route("/api/V2/V2_11_Get_Offers.php", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            LocalServer.reply(exchange, 200, "application/json", "{\"Offers\":[]}");
        });
        // The screen goes through its whole lifecycle to destroy while its request is still
        // waiting.
        Robolectric.buildActivity(OffersActivity.class).setup().pause().stop().destroy();
        left.countDown();
        final int[] steps = {0};
        // The counter makes the condition true on its fifth check, so the late reply gets several
        // rounds to be delivered. The test passes if nothing fails when it reaches the destroyed
        // screen.
        waitFor(() -> ++steps[0] > 4);
    }

    @Test
    public void offersListOpensTheOffersContents() throws Exception {
        OffersActivity screen = start(OffersActivity.class, null);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvOffersTabList);

        waitFor(() -> list.getChildCount() > 0);

        List<String> shown = texts(list);
        // The offer's title and its percentage are both shown in the list, and the no-data panel
        // stays hidden.
        assertTrue(shown.toString(), shown.contains("Weekend movies"));
        assertTrue(shown.toString(), shown.contains("50%"));
        assertEquals(View.GONE, screen.findViewById(R.id.linearNoData).getVisibility());

        // Tapping the first offer opens its contents, passing the offer id, a call type of 3 and
        // the offer title for the toolbar.
        list.getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("offerId", 0));
        assertEquals(3, next.getIntExtra("callType", 0));
        assertEquals("Weekend movies", next.getStringExtra("toolbarName"));
    }
}
