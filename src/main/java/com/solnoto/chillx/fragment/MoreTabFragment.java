/*
 * Shows a grid of category tiles in two rows and opens a screen for each tile tapped. onCreate
 * turns the app's list of content type ids into categories, and onCreateView reads that list when
 * it wires the tile views, so the two must run in that order. Once each row is laid out,
 * onLayoutChange gives its tiles the row's height and their images, and bindContentType fills the
 * first two tiles from the categories. A tap darkens the tile and starts CategoryActivity,
 * ChannelListActivity or SearchActivity, and onResume clears the tint when the user comes back.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.CategoryActivity;
import com.solnoto.chillx.activity.ChannelListActivity;
import com.solnoto.chillx.activity.SearchActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreTabFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    private static final String tag = MoreTabFragment.class.getSimpleName();

    private View moviesBg;
    private View devotionalBg;
    private View cricketBg;
    private View glamourBg;
    private View appsBg;
    private View channelsBg;

    private TextView shortMoviesText;
    private TextView appsText;
    private ImageView moviesImage;
    private ImageView appsImage;

    private ImageView moviesTile;
    private ImageView appsTile;
    private ImageView channelsTile;
    private ImageView cricketTile;
    private ImageView glamourTile;
    private ImageView devotionalTile;

    private View firstRow;
    private View secondRow;

    /**
     * Order follows the app's list. Index 0 drives the movies tile and index 1 the apps tile, and
     * any further entries are not shown.
     */
    private List<MediaItem.ContentCategory> contentTypes = new ArrayList<MediaItem.ContentCategory>();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<Integer> contentTypeIds = ActivityUtils.getApp(this).getMoreTabContentTypes();

        // Every id is converted in order, and duplicates are kept, so two equal ids fill both
        // tiles with the same category.
        for (int x = 0; x < contentTypeIds.size(); ++x) {
            contentTypes.add(MediaItem.ContentCategory.fromId(contentTypeIds.get(x)));
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_more_tab_layout, container, false);

        View movies = view.findViewById(R.id.tvMoreTabMovies);
        movies.setOnClickListener(this);

        View apps = view.findViewById(R.id.tvMoreTabApps);
        apps.setOnClickListener(this);

        view.findViewById(R.id.tvMoreTabChannels).setOnClickListener(this);

        view.findViewById(R.id.tvMoreTabGlamour).setOnClickListener(this);
        view.findViewById(R.id.tvMoreTabCricket).setOnClickListener(this);
        view.findViewById(R.id.tvMoreTabDevotional).setOnClickListener(this);
        view.findViewById(R.id.tvMoreTabTopPicks).setOnClickListener(this);
        view.findViewById(R.id.tvMoreTabSaved).setOnClickListener(this);
        view.findViewById(R.id.tvMoreTabLiked).setOnClickListener(this);

        shortMoviesText = (TextView) view.findViewById(R.id.tvShortMovies);
        appsText = (TextView) view.findViewById(R.id.tvApps);

        moviesImage = (ImageView) view.findViewById(R.id.imgMovie);
        appsImage = (ImageView) view.findViewById(R.id.imgApp);

        moviesTile = (ImageView) view.findViewById(R.id.imgvwMovie);
        appsTile = (ImageView) view.findViewById(R.id.imgvwApps);
        channelsTile = (ImageView) view.findViewById(R.id.imgvwChannels);
        cricketTile = (ImageView) view.findViewById(R.id.imgvwCricket);
        glamourTile = (ImageView) view.findViewById(R.id.imgvwGlamour);
        devotionalTile = (ImageView) view.findViewById(R.id.imgvwDevotional);

        moviesBg = view.findViewById(R.id.imgvwMovieBg);
        appsBg = view.findViewById(R.id.imgvwAppsBg);
        channelsBg = view.findViewById(R.id.imgvwChannelsBg);
        cricketBg = view.findViewById(R.id.imgvwCricketBg);
        glamourBg = view.findViewById(R.id.imgvwGlamourBg);
        devotionalBg = view.findViewById(R.id.imgvwDevotionalBg);

        // Tile sizing waits until each row has a real height, which is only known after layout.
        firstRow = view.findViewById(R.id.lnrLytMoreFirst);
        firstRow.addOnLayoutChangeListener(this);

        secondRow = view.findViewById(R.id.lnrLytMoreSecond);
        secondRow.addOnLayoutChangeListener(this);

        // With one category the apps tile is hidden, and with none the movies tile is hidden as
        // well. This matches the indexes 0 and 1 that onClick reads for those tiles. With two or
        // more, both tiles stay visible.
        if (contentTypes.size() == 1) {
            apps.setVisibility(View.INVISIBLE);
        } else if (contentTypes.size() == 0) {
            apps.setVisibility(View.INVISIBLE);
            movies.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * CategoryActivity receives the category id under "contentTypeId" and the title shown in its
     * toolbar under "toolbarName".
     */
    private void openCategory(final String name, final int contentTypeId) {
        Intent intent = new Intent(ActivityUtils.findActivity(this), CategoryActivity.class);
        intent.putExtra("contentTypeId", contentTypeId);
        intent.putExtra("toolbarName", name);

        startActivity(intent);
    }

    /**
     * SearchActivity receives the query under "searchItem", the toolbar title under "toolbarName",
     * and callType 2.
     */
    private void openSearch(final String search, final String name) {
        Intent intent = new Intent(ActivityUtils.findActivity(this), SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchItem", search);
        bundle.putString("toolbarName",name);
        bundle.putInt("callType",2);

        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tvMoreTabMovies:
                // The dark tint marks the pressed tile. It stays until onResume() sets it transparent
                // again.
                moviesBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.trans_black));
                // The title is the category's plural title, resolved against the host activity.
                openCategory(contentTypes.get(0).getPluralTitle(ActivityUtils.findActivity(this)), contentTypes.get(0).id);

                break;
            case R.id.tvMoreTabApps:
                appsBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.trans_black));
                // Reads index 1, which exists whenever this tile is visible, since onCreateView
                // hides it for fewer than two categories.
                openCategory(contentTypes.get(1).getPluralTitle(ActivityUtils.findActivity(this)), contentTypes.get(1).id);

                break;
            case R.id.tvMoreTabChannels:
                channelsBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.trans_black));
                // The channel list title comes from the same string resource that
                // ChannelListFragment uses for its toolbar.
                String listTitle = ActivityUtils.findActivity(this).getResources().getString(R.string.futage);
                Intent intent = new Intent(ActivityUtils.findActivity(this), ChannelListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelListTitle", listTitle);
                intent.putExtras(bundle);
                startActivity(intent);


                break;
            case R.id.tvMoreTabCricket:
                cricketBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.trans_black));
                // The search query is a fixed English term, while the toolbar title comes from the
                // localized string resource.
                openSearch("Cricket",ActivityUtils.getResources(this).getString(R.string.more_tab_cricket_text));

                break;
            case R.id.tvMoreTabDevotional:
                devotionalBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.trans_black));
                openSearch("Devotional",ActivityUtils.getResources(this).getString(R.string.more_tab_devotional_text));

                break;
            case R.id.tvMoreTabGlamour:
                glamourBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.trans_black));
                openSearch("Filmibeat",ActivityUtils.getResources(this).getString(R.string.more_tab_filmy_beat_text));

                break;
            // The Liked, Saved and Top Picks tiles have no background view, so they get no pressed
            // tint.
            case R.id.tvMoreTabLiked:
                openSearch("Top",ActivityUtils.getResources(this).getString(R.string.more_tab_top_rankings_text));
                break;
            case R.id.tvMoreTabSaved:
                openSearch("New",ActivityUtils.getResources(this).getString(R.string.more_tab_new_text));

                break;
            case R.id.tvMoreTabTopPicks:
                openSearch("Featured",ActivityUtils.getResources(this).getString(R.string.more_tab_featured_text));

                break;
            default:
                break;
        }
    }

    // Clears the pressed highlight from all tiles
    @Override
    public final void onResume() {
        super.onResume();
        // The tint set in onClick would otherwise still show when the user returns from the opened
        // screen.
        moviesBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), android.R.color.transparent));
        appsBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), android.R.color.transparent));
        channelsBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), android.R.color.transparent));
        cricketBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), android.R.color.transparent));
        glamourBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), android.R.color.transparent));
        devotionalBg.setBackgroundColor(ContextCompat.getColor(ActivityUtils.findActivity(this), android.R.color.transparent));

    }

    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        switch (v.getId()) {
            case R.id.lnrLytMoreFirst:

                // The listener is removed first. Setting new layout params below lays the row out
                // again, which would otherwise call this method again.
                firstRow.removeOnLayoutChangeListener(this);

                // Full width and the row's height. For example, a row 240 px tall makes every tile
                // in it 240 px high.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, v.getHeight());
                // Tiles are bound here for the first one or two content types. With none, the
                // first-row tiles keep the layout's own images.
                if (contentTypes.size() >= 2) {
                    moviesTile.setLayoutParams(params);
                    bindContentType(contentTypes.get(0), moviesTile, shortMoviesText, moviesImage);

                    appsTile.setLayoutParams(params);
                    bindContentType(contentTypes.get(1), appsTile, appsText, appsImage);

                } else if (contentTypes.size() == 1) {
                    moviesTile.setLayoutParams(params);
                    bindContentType(contentTypes.get(0), moviesTile, shortMoviesText, moviesImage);
                }

                // The channels tile is bound whatever the number of categories.
                channelsTile.setLayoutParams(params);
                channelsTile.setImageResource(R.drawable.channelsbg);


                break;
            case R.id.lnrLytMoreSecond:

                // Same single-run removal as for the first row.
                secondRow.removeOnLayoutChangeListener(this);

                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, v.getHeight());
                cricketTile.setLayoutParams(params);
                cricketTile.setImageResource(R.drawable.cricket_bg);

                glamourTile.setLayoutParams(params);
                glamourTile.setImageResource(R.drawable.filmibeat_bg);

                devotionalTile.setLayoutParams(params);
                devotionalTile.setImageResource(R.drawable.devotional_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the label, the small icon and the background image that go with the category. The
     * movies and apps tiles share this method, so any tile can show any category.
     */
    private static void bindContentType(MediaItem.ContentCategory contentType, ImageView tile, TextView tileText, ImageView icon) {
        switch (contentType){
            case applications:
                tileText.setText(R.string.application_screen_pluaraltitle);
                icon.setImageResource(R.drawable.appsw);
                tile.setImageResource(R.drawable.apps_bg);
                break;
            case games:
                tileText.setText(R.string.game_screen_pluaraltitle);
                icon.setImageResource(R.drawable.more_gamesw);
                tile.setImageResource(R.drawable.games_bg);
                break;
            case movie:
                tileText.setText(R.string.movie_screen_pluaraltitle);
                icon.setImageResource(R.drawable.more_moviesw);
                tile.setImageResource(R.drawable.movies_bg);
                break;
            case shortmovies:
                tileText.setText(R.string.short_movies);
                icon.setImageResource(R.drawable.shortfilmsw);
                tile.setImageResource(R.drawable.srtmovies_bg);
                break;
            case video:
                tileText.setText(R.string.videos_screen_pluaraltitle);
                icon.setImageResource(R.drawable.more_videosw);
                tile.setImageResource(R.drawable.videos_bg);
                break;
            default:
                // Categories without a case here leave the tile showing the layout's own text and
                // images.
                break;
        }
    }
}
