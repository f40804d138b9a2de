package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mitenia.saranyuplayer.VideoPlayerWithAdPlayback;
import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Faults met by using the details screens and the player as a user. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFaultsTest extends DetailsTestBase {

    /** A catalogue movie's play opens the player with the record the details loaded, which streams its smart URL. */
    @Test
    public void catalogueMoviePlaysFromItsDetails() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(101);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("record", record)).setup().get();
        final TextView title = details.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        while (AppRun.startedNow() != null) {
        }
        details.findViewById(R.id.llContentDetailsPlay).performClick();
        Intent play = run.nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        final VideoPlayerWithAdPlayback view = player.findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(await(() -> view.contentVideoUrl != null));
        assertTrue(server.requests().toString(), run.asked("/smarturl/v2/item101?protocol=hls"));
        assertEquals("Harbour Run", ((TextView) player.findViewById(R.id.txtVideoTitle)).getText().toString());
    }
}
