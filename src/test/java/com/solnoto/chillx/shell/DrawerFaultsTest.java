/*
 * Robolectric tests on a 360x640dp xhdpi screen, checking what a user sees through the drawers.
 * tapRightDrawerRow opens the right drawer from a screen, lays it out and taps the visible row
 * whose texts contain a title. One test walks every profile tab from its drawer row into a built
 * ProfileActivity. The other tests measure the profile header against the tab bar, and compare
 * label colours with the pixel their background draws.
 */
package com.solnoto.chillx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.AppRunTestBase;
import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.PreferencesActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.fragment.ProfileFragment;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Faults a user meets in the drawers' entries. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerFaultsTest extends AppRunTestBase {

    /** Opens the right drawer of the screen and taps the row that shows the title. */
    private static void tapRightDrawerRow(AboutUSActivity screen, String title) {
        // The profile image opens the right drawer. Idling lets the drawer and its list settle
        // before the rows are read.
        screen.findViewById(R.id.imgProfile).performClick();
        AppRun.idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rootNavigationDrawerRight)
                .findViewById(R.id.navRecyclerView);
        // The list has child views only after layout, and only laid-out rows are scanned, so a row
        // scrolled out of view ends in the AssertionError below.
        AppRun.laidOut(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).contains(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("the right drawer shows no " + title);
    }

    /** Each profile page the right drawer names opens the profile on that page. */
    @Test
    public void rightDrawerProfileRowsOpenTheirPages() throws Exception {
        AboutUSActivity screen = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        // Drops what the screen's setup started, so each startedNow after a tap returns that row's
        // intent.
        AppRun.startedNow();
        // Indexed by Tab ordinal, so this order must follow the enum. For example, ordinal 2 gives
        // "Saved", and the pager is then expected on item 2.
        String[] pages = {"Continue watching", "Liked", "Saved", "Purchased"};
        for (ProfileFragment.Tab page : ProfileFragment.Tab.values()) {
            tapRightDrawerRow(screen, pages[page.ordinal()]);
            Intent started = AppRun.startedNow();
            // The profile is built from the captured intent, so its extras decide which page
            // opens.
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started).setup().get();
            AppRun.idle();
            ProfileFragment fragment = (ProfileFragment) profile.getSupportFragmentManager()
                    .findFragmentByTag(ProfileFragment.class.getSimpleName());
            assertEquals(pages[page.ordinal()], page.ordinal(), fragment.viewPager.getCurrentItem());
        }
    }

    /** The profile's page tabs and lists show below the frame's profile header, not under it. */
    @Test
    public void profilePagesShowBelowTheHeader() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppRun.idle();
        AppRun.laidOut(profile);
        Rect header = new Rect();
        Rect tab = new Rect();
        assertTrue(profile.findViewById(R.id.llTopProfile).getGlobalVisibleRect(header));
        assertTrue(profile.findViewById(R.id.rlLikedTab).getGlobalVisibleRect(tab));
        // The tab's top may touch the header's bottom but not rise above it. The message prints
        // both rectangles.
        assertTrue(header + " " + tab, tab.top >= header.bottom);
        // 640dp at xhdpi (2x) is 1280 px, so the header must end in the upper half of the screen.
        assertTrue(header.bottom < 1280 / 2);
    }

    /** The colour a view's background shows. */
    private static int backColour(View view) {
        // The background is scaled into a single pixel and that pixel is read, which gives a plain
        // fill's colour exactly.
        Bitmap back = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable background = view.getBackground();
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(back));
        return back.getPixel(0, 0);
    }

    /** Labels read on their backs: a preference choice not yet picked, the profile's chosen page tab. */
    @Test
    public void labelsShowInAColourTheirBackHasNot() throws Exception {
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        AppRun.idle();
        AppRun.laidOut(screen);
        // The first laid-out preference item, taken as one not yet picked when the screen opens.
        View item = ((RecyclerView) screen.findViewById(R.id.rvPreferencesTabsList)).getChildAt(0);
        TextView label = (TextView) item.findViewById(R.id.txtPreferenceItemTitle);
        assertNotEquals(label.getCurrentTextColor(), backColour(item.findViewById(R.id.rlItemPreferencesTab)));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppRun.idle();
        // Tapping the Saved tab makes it the chosen tab, so its label is then compared with the
        // chosen tab's back.
        profile.findViewById(R.id.rlSavedTab).performClick();
        TextView saved = (TextView) profile.findViewById(R.id.btnSavedTab);
        assertNotEquals(saved.getCurrentTextColor(), backColour(profile.findViewById(R.id.rlSavedTab)));
    }
}
