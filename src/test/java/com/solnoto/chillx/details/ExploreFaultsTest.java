/*
 * Drives a catalogue movie from its details screen to the player the way a user would. The details
 * activity is built with a record for file 101, and the test waits for the title to load before
 * clicking play. The player is then built from the intent that click started. The test passes when
 * the DASH player singleton's container is that player's video frame, which shows the stream was
 * attached to the screen the intent opened.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;
import com.tf.android.dash.library.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Faults met by using the details screens and the player as a user. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFaultsTest extends DetailsTestBase {

    /** A catalogue movie's play opens the player with the record the details loaded, whose DASH player takes its stream. */
    @Test
    public void catalogueMoviePlaysFromItsDetails() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(101);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("record", record)).setup().get();
        final TextView title = details.findViewById(R.id.txtMovieTitle);
        // The title only fills once the details have loaded, so play is clicked after the record
        // is known.
        await(() -> title.getText().length() > 0);
        // Spins until startedNow returns null, so intents started while the details loaded are not
        // read back as the play intent by nextStarted.
        while (AppRun.startedNow() != null) {
        }
        details.findViewById(R.id.llContentDetailsPlay).performClick();
        Intent play = run.nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // This is an identity check: the singleton must hold this exact frame view, not just any
        // container.
        assertTrue(await(() -> player.findViewById(R.id.video_frame_layout) != null
                && VideoPlayer.getInstance().container == player.findViewById(R.id.video_frame_layout)));
    }
}
