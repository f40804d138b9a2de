/*
 * Opens the content pack screen from its web deep link and checks what it binds from the test
 * server: the pack header, the episode group, the More packs row and the grid it leads to, and a
 * link with no pack id. openPack builds the starting state for the first three tests. Each of
 * those tests waits for bound text before asserting, because the screen fills its views only after
 * the server replies.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailsTest extends DetailsTestBase {

    /** A pack deep link shows the pack's header from V2_27 and the server's first group (its episodes) from V2_24 (series). */
    @Test
    public void packDeepLinkShowsHeaderAndEpisodes() throws Exception {
        final ContentPackDetailsActivity activity = openPack();
        final TextView title = activity.findViewById(R.id.txtContentPackTitle);
        // The first card of the other-seasons include holds the first episode.
        final TextView episode = activity.findViewById(R.id.includeOtherSeasons1).findViewById(R.id.txtTitle);
        // Waits for both the header and the first card, since they come from separate requests.
        await(() -> title.getText().length() > 0 && episode.getText().length() > 0);
        assertEquals("Harbour Stories", title.getText().toString());
        assertEquals("Episodes", ((TextView) activity.findViewById(R.id.txtOtherSeasons)).getText().toString());
        // Only the prefix is fixed; the episode's own name after it is not checked.
        assertTrue(episode.getText().toString(), episode.getText().toString().startsWith("Harbour Stories: "));
    }

    /** The pack's "More packs" SEE MORE opens the pack list, whose grid cards show the packs (V2_28). */
    @Test
    public void morePacksSeeMoreListsThePacksInAGrid() throws Exception {
        final ContentPackDetailsActivity pack = openPack();
        final TextView morePacks = pack.findViewById(R.id.includePopularEpisodes1).findViewById(R.id.txtTitle);
        await(() -> morePacks.getText().length() > 0);
        assertEquals(View.VISIBLE, pack.findViewById(R.id.btnMorePEDetails).getVisibility());
        pack.findViewById(R.id.btnMorePEDetails).performClick();
        // Robolectric records the start instead of launching it, so the pack list is built from
        // the intent the button started.
        final MoreActivity more = Robolectric.buildActivity(MoreActivity.class, run.nextStarted()).setup().get();
        RecyclerView list = more.findViewById(R.id.rvGameList);
        // The list icon switches the layout, so it is tapped only when the list is not already a
        // grid.
        if (!(list.getLayoutManager() instanceof GridLayoutManager)) {
            more.findViewById(R.id.imgvwListIcon).performClick();
        }
        assertTrue(await(() -> AppRun.texts(more).contains("Harbour Stories")));
    }

    /** The episode cards keep their own ratings once the "More packs" row is bound too. */
    @Test
    public void episodeCardsShowTheirOwnRatings() throws Exception {
        final ContentPackDetailsActivity pack = openPack();
        final TextView morePacks = pack.findViewById(R.id.includePopularEpisodes1).findViewById(R.id.txtTitle);
        await(() -> morePacks.getText().length() > 0);
        // The third episode card; its rating must still read exactly 5 after the More packs row is
        // bound.
        View storm = pack.findViewById(R.id.includeOtherSeasons3);
        assertEquals("Harbour Stories: The Storm", ((TextView) storm.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(5f, ((RatingBar) storm.findViewById(R.id.ratingBarsSeries)).getRating(), 0f);
    }

    /** A pack link without a pack id closes the screen instead of crashing. */
    @Test
    public void packDeepLinkWithoutIdClosesScreen() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://chillx.example/contentpackdetails.aspx?isPack=1"));
        intent.setClassName(app, ContentPackDetailsActivity.class.getName());
        // Only create() runs, so the screen must decide to finish inside onCreate.
        assertTrue(Robolectric.buildActivity(ContentPackDetailsActivity.class, intent).create().get().isFinishing());
    }

    /** Opens pack 501 from its deep link. */
    private ContentPackDetailsActivity openPack() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://chillx.example/contentpackdetails.aspx?cid=501&isPack=1"));
        intent.setClassName(app, ContentPackDetailsActivity.class.getName());
        return Robolectric.buildActivity(ContentPackDetailsActivity.class, intent).setup().get();
    }
}
