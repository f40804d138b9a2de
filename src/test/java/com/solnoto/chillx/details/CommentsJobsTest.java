/*
 * Checks that a comment typed on the comments screen is posted, appears at the top of the list and
 * is still listed when a fresh screen opens for the same item. Each screen is built from a
 * "record" extra. The first list row is read only after the RecyclerView has been measured and
 * laid out by hand. The second screen must load the comment from the server, because it shares no
 * adapter with the first.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsJobsTest extends DetailsTestBase {

    /**
     * Builds, creates and resumes a new CommentsActivity for the record; each call returns an
     * independent instance.
     */
    private CommentsActivity open(MediaItem record) {
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("record", record);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    private static String firstComment(CommentsActivity activity) {
        // Robolectric does not lay out views on its own, so without the manual measure and layout
        // below the list would report no children even when its adapter holds rows.
        RecyclerView list = activity.findViewById(R.id.rvCommentsList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // An empty list returns "" rather than throwing, so await conditions built on this helper
        // just stay false until rows arrive.
        if (list.getChildCount() == 0) {
            return "";
        }
        return ((TextView) list.getChildAt(0).findViewById(R.id.tvComment)).getText().toString();
    }

    /** A posted comment shows in the list, is kept by the server and is listed when the screen opens again. */
    @Test
    public void postedCommentIsListed() throws Exception {
        UserPrefs.getInstance(app).setUserId(7);
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(101);
        final CommentsActivity first = open(record);
        // Waiting for the empty-data view makes sure the initial load has finished before typing.
        // Otherwise a late load could replace the list after the new comment is added.
        await(() -> first.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        ((EditText) first.findViewById(R.id.etAddComment)).setText("Great ride");
        first.findViewById(R.id.ivSendComment).performClick();
        await(() -> "Great ride".equals(firstComment(first)));
        assertEquals("Great ride", firstComment(first));
        assertTrue(server.requests().toString().contains("saveComment"));

        // A second activity with the same record starts with an empty adapter, so "Great ride" can
        // only come from the server's stored comments.
        final CommentsActivity again = open(record);
        await(() -> "Great ride".equals(firstComment(again)));
        assertEquals("Great ride", firstComment(again));
    }
}
