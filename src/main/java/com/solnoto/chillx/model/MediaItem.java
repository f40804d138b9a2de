/*
 * Holds one catalog entry's metadata, playback, ad and per-user state, plus nested enums that turn
 * stored numbers or names back into constants; each enum lookup falls back to a default for
 * unknown input. getContentCategory resolves the item's category from sortIndex. fileId together
 * with playbackMode decides the local file's name and whether it sits in the app's external
 * Downloads or Movies folder. getLikesForUser adds the user's own like, read from UserPrefs'
 * action manager. getQualityLabel reads per-quality sizes out of qualities by fixed position.
 */
package com.solnoto.chillx.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.fragment.ProfileItemsFragment.ProfileCategory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content item such as a movie, video, game or application.
 */
public class MediaItem implements Serializable {
    private static final String TAG = MediaItem.class.getSimpleName();

    /**
     * Each pack constant carries a number that fromValue matches against; HomeTabItem hands
     * NoPack.value to its superclass constructor.
     */
    public enum PackType {
        NoPack(0),
        Pack(1),
        SuperPack(2);

        public int value;

        /**
         * A linear scan over the three constants; any number other than 0, 1 or 2 yields NoPack,
         * so fromValue(5) returns NoPack just as fromValue(0) does.
         */
        public static PackType fromValue(int value) {
            for (PackType pt : PackType.values()) {
                if (pt.value == value) {
                    return pt;
                }
            }
            return NoPack;
        }

        PackType(int value) {
            this.value = value;
        }
    }

    // ad related fields start
    public AdType bannerAd = AdType.NoAd;
    public AdType videoAd = AdType.NoAd;
    /**
     * Unlike bannerAd and videoAd, which start as NoAd, this field has no initializer and stays
     * null until assigned.
     */
    public AdType interstitialAd;
    // ad related fields end

    public enum PlaybackMode {
        VideoPlay(1),
        Download(2);

        private int value;

        /**
         * Unknown numbers, including 0, fall back to VideoPlay; only fromValue(2) gives Download.
         */
        public static PlaybackMode fromValue(int value) {
            for (PlaybackMode value2 : PlaybackMode.values()) {

                if (value2.value == value) {
                    return value2;
                }
            }
            return VideoPlay;
        }

        PlaybackMode(int value){
            this.value = value;
        }
    }

    /**
     * The numbers do not follow declaration order: Nothing is -1, Rating is 1 and Comment is 0.
     */
    public enum Reaction {
        Nothing(-1),
        Rating(1),
        Comment(0);
        private int value;

        /**
         * fromValue(0) returns Comment, and any number other than -1, 0 or 1 returns Nothing.
         */
        public static Reaction fromValue(int value) {
            for (Reaction value2 : Reaction.values()) {
                if (value2.value == value) {
                    return value2;
                }
            }
            return Nothing;
        }

        Reaction(int value){
            this.value = value;
        }
    }

    /**
     * The numbers are sparse and not ascending in declaration order (Google_Banner 12 comes after
     * Native_Contentstream 15), so conversion must go through fromValue and not ordinal().
     */
    public enum AdType {
        NoAd(0),
        Vserv(2),
        Int_Banner(3),
        Int_Video(10),
        Banner(11),
        Interstitial_Exit(13),
        Native_Contentstream(15),
        Google_Banner(12),
        Home_Banner_Native(50);

        private int value;

        /**
         * For example, fromValue(12) returns Google_Banner, while fromValue(1), which no constant
         * uses, returns NoAd.
         */
        public static AdType fromValue(int value) {
            for (AdType value2 : AdType.values()) {
                if (value2.value == value) {
                    return value2;
                }
            }
            return NoAd;
        }

        AdType(int value) {
            this.value = value;
        }
    }

    public enum SortOrder {
        Featured,
        New,
        Top,
        ForYou;

        /**
         * Matches constant names ignoring case, so "top" and "TOP" both give Top. A null or
         * unknown name matches nothing and gives Featured.
         */
        public static SortOrder fromName(String name) {
            for (SortOrder value : SortOrder.values()) {
                if (value.name().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return Featured;
        }
    }

    public static final int FLAG_FALSE = 0;
    public static final int FLAG_TRUE = 1;
    public static int VIEW_TYPE_0 = 0;
    public static int VIEW_TYPE_1 = 1;
    public static int VIEW_TYPE_2 = 2;
    public static int VIEW_TYPE_3 = 3;
    public static int VIEW_TYPE_4 = 4;
    public static int VIEW_TYPE_5 = 5;
    public static int VIEW_TYPE_6 = 6;
    public static int VIEW_TYPE_7 = 7;

    public enum Badge {
        New,
        Exclusive,
        Premium,
        Subscribe,
        Gift,
        Offer,
        Trending,
        Advertising,
        Discount,
        Free,
        Special,
        Try
    }

    /**
     * Each category pairs a numeric id with string resource ids for its plural and singular
     * titles; the ids run 1 to 5 and then jump to 14 for shortmovies.
     */
    public enum ContentCategory {
        movie(1, R.string.movie_screen_pluaraltitle, R.string.movie_screen_singulartitle),
        video(2, R.string.videos_screen_pluaraltitle, R.string.videos_screen_singulartitle),
        games(3, R.string.game_screen_pluaraltitle, R.string.game_screen_singulartitle),
        applications(4, R.string.application_screen_pluaraltitle, R.string.application_screen_singulartitle),
        music(5, R.string.music_screen_pluaraltitle, R.string.music_screen_singulartitle),
        shortmovies(14, R.string.short_movies, R.string.short_movie);

        ContentCategory(int id, int pluralTitleRes, int singularTitleRes) {
            this.id = id;
            this.pluralTitleRes = pluralTitleRes;
            this.singularTitleRes = singularTitleRes;
        }

        /**
         * values() is scanned in declaration order. Any id not listed, such as 0 or 6, returns
         * movie, so an unknown id cannot be told apart from a real id of 1.
         */
        public static ContentCategory fromId(int id) {
            for (int i = 0; i < ContentCategory.values().length; i++) {
                if (id == ContentCategory.values()[i].id) {
                    return ContentCategory.values()[i];
                }
            }
            return ContentCategory.movie;
        }

        public int id;
        private int pluralTitleRes;
        private int singularTitleRes;

        /**
         * The title is looked up through the given Context on every call, so it follows that
         * Context's current resources and locale.
         */
        public final String getSingularTitle(Context context) {
            return context.getResources().getString(singularTitleRes);
        }

        public final String getPluralTitle(Context context) {
            return context.getResources().getString(pluralTitleRes);
        }

        /**
         * Each category maps to the profile category of the same name, except music, which has no
         * case here and falls to all.
         */
        public final ProfileCategory getAdCategory() {
            switch (this) {
                case movie:
                    return ProfileCategory.movie;

                case video:
                    return ProfileCategory.video;

                case games:
                    return ProfileCategory.games;

                case applications:
                    return ProfileCategory.applications;

                case shortmovies:
                    return ProfileCategory.shortmovies;
                default:
                    return ProfileCategory.all;

            }
        }

        /**
         * movie, video and shortmovies stream, while games and applications download. music
         * matches neither group and reaches the final return, so it also gets VideoPlay.
         */
        public final PlaybackMode getPlaybackMode() {
            switch (this) {
                case movie:
                case video:
                case shortmovies:
                    return PlaybackMode.VideoPlay;

                case games:
                case applications:
                    return PlaybackMode.Download;
            }
            return PlaybackMode.VideoPlay;
        }
    }

    /**
     * Unlike the other enums here, this one has no lookup method; its number is exposed only
     * through the public value field.
     */
    public enum BillingOperator {
        NoOperator(-1),
        Wicore(0),
        Fortumo(1);

        public int value;

        BillingOperator(int value) {
            this.value = value;
        }
    }

    public int ageRating;
    public boolean hd;
    public boolean exclusive;
    public AdType adProvider;
    public String author;
    public String director;
    public String title;

    public boolean online;
    public int likes;
    public int rank;
    public int views;

    public int position;
    public int episode;
    public int duration;
    /**
     * Decides both the file name and the folder in getFileName and getFile; a null mode is treated
     * like VideoPlay there.
     */
    public PlaybackMode playbackMode;

    protected String token;

    /**
     * Starts as NoAd, whereas adProvider has no initializer and starts null.
     */
    protected AdType adType = AdType.NoAd;

    public boolean sponsored;

    public int count;

    protected boolean selected;

    /**
     * getQualityLabel reads entries by position: 0 for Low, 1 for Medium, 2 for High and 3 for
     * TvHD.
     */
    public ArrayList<DownloadUrl> qualities;

    /**
     * Also serves as the ContentCategory id that getContentCategory looks up.
     */
    protected int sortIndex;
    protected int sequence;
    protected SortOrder sortOrder;

    /**
     * Each instance gets its own empty map.
     */
    protected Map<String, String> extras = new HashMap<String, String>();

    protected Reaction reaction;
    protected String label;

    protected String cover;
    protected String thumbnail;
    public String posterUrl;

    protected String summary;
    protected String releaseDate;
    protected String banner;
    protected int fileId;
    protected String streamUrl;
    public String sourceUrl;
    protected String description;
    protected String shortDescription;
    protected String subtitle;
    protected String imdbId;
    protected String cast;
    public String genre;
    public String language;
    /**
     * tags, related and comments start as empty lists per instance, so callers can append without
     * a null check.
     */
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<MediaItem> related = new ArrayList<>();
    public ArrayList<Comment> comments = new ArrayList<Comment>();
    public String trailerUrl;

    protected float rating;
    public int version;
    public String slug;
    public String country;

    public String placeholder = "";

    /** How many users saved it. */
    public int saves;
    /** The ad spot (ad unit) shown with it. */
    public String studio;
    /** Where playback resumes, from the user's resume record. */
    public int resumeSeconds;
    /** The download size in MB. */
    public float sizeMb;

    protected boolean hidden;
    /**
     * This flag is what isAdFree returns.
     */
    protected boolean visible;

    protected boolean favorite;

    public String alias;

    protected boolean saved;
    protected boolean premium;
    protected boolean playable;
    protected boolean featured;
    protected boolean newRelease;

    protected List<ContentTag> streams = new ArrayList<ContentTag>();
    protected List<ContentTag> downloads = new ArrayList<ContentTag>();

    /**
     * Delegates to the static helper with this item's own fileId and playbackMode.
     */
    public final String getFileName() {
        return getFileName(fileId, playbackMode);
    }

    /**
     * Always 0 here; the method is not final, so subclasses can report their own count.
     */
    public int getChapterCount() {
        return 0;
    }

    /**
     * Always NoPack here; MediaItemFactory builds a ResultGroup instead whenever another pack type
     * is requested.
     */
    public PackType getPackType() {
        return PackType.NoPack;
    }


    /**
     * With fileId 42, Download gives ".42"; VideoPlay or a null mode gives "42.mp4".
     */
    private static String getFileName(int fileId, PlaybackMode mode) {
        if (mode == PlaybackMode.Download) {
            return "." + fileId;
        }
        return fileId + ".mp4";
    }

    /**
     * The folder test repeats the one in getFileName, so name and folder always agree: downloads
     * go under the external Downloads directory and everything else under Movies.
     */
    public final File getFile(ChillX context) {
        String name = getFileName();
        if (playbackMode == PlaybackMode.Download) {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        } else {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
        }
    }

    /**
     * A static variant for callers that hold only an id and a mode; it applies the same naming and
     * folder rules as getFile.
     */
    public static File getFileById(ChillX context, int fileId, MediaItem.PlaybackMode mode) {
        String name = getFileName(fileId, mode);
        if (mode == PlaybackMode.Download) {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        } else {
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up on the item; the
     * same holds for getDownloads.
     */
    public final List<ContentTag> getStreams() {
        return streams;
    }

    public final List<ContentTag> getDownloads() {
        return downloads;
    }

    public final void addStream(ContentTag contentTag) {
        streams.add(contentTag);
    }

    public final void addDownload(ContentTag contentTag) {
        downloads.add(contentTag);
    }

    /**
     * Appends in order and keeps duplicates; a null argument throws NullPointerException on
     * size().
     */
    public final void addTags(ArrayList<String> tagsParam) {
        for (int i = 0; i < tagsParam.size(); i++) {
            tags.add(tagsParam.get(i));
        }
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final int getSequence() {
        return sequence;
    }

    public final Reaction getReaction() {
        return reaction;
    }

    public final void setReaction(Reaction reaction) {
        this.reaction = reaction;
    }

    public final void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final float getRating() {
        return rating;
    }

    public final void setRating(float rating) {
        this.rating = rating;
    }

    public final String getCover() {
        return cover;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final String getThumbnail() {
        return thumbnail;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getReleaseDate() {
        return releaseDate;
    }

    public final void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public final String getBanner() {
        return banner;
    }

    public final void setBanner(String banner) {
        this.banner = banner;
    }

    public final int getFileId() {
        return fileId;
    }

    public final void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public final String getStreamUrl() {
        return streamUrl;
    }

    public final void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public final String getShortDescription() {
        return shortDescription;
    }

    public final void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public final String getImdbId() {
        return imdbId;
    }

    public final String getCast() {
        return cast;
    }

    public final void setCast(String cast) {
        this.cast = cast;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The only setter for the flag that isAdFree returns.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Set from the item's purchased flag: a bought item plays without ads. */
    public final boolean isAdFree() {
        // Returns the visible field, the same value setVisible stores; no other field affects the
        // result.
        return visible;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public List<MediaItem> getRelated() {
        return related;
    }

    /**
     * Returns the item's like count, plus one if the user has liked it.
     * @param context the app context used to look up the user's actions
     * @return the like count including the user's own like
     */
    public final int getLikesForUser(ChillX context) {
        // Starts from the catalog like count held on the item.
        int count = likes;
        // The user's Liked action is looked up by fileId, not by any other id on the item.
        UserAction ua = UserPrefs.getInstance(context).getActionManager().getAction(fileId, UserAction.ActionType.Liked);
        // A missing action, or one whose flag is false, adds nothing. With likes 10 and a Liked
        // action that is true, the result is 11.
        if (ua != null && ua.action) {
            count = count + 1;
        }
        return count;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final AdType getAdType() {
        return adType;
    }

    public final void setAdType(AdType adType) {
        this.adType = adType;
    }

    public final boolean isSaved() {
        return saved;
    }

    public final void setSaved(boolean saved) {
        this.saved = saved;
    }

    public final boolean isPremium() {
        return premium;
    }

    public final void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isPlayable() {
        return playable;
    }

    public final void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public final boolean isFeatured() {
        return featured;
    }

    public final void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public final boolean isNewRelease() {
        return newRelease;
    }

    public final void setNewRelease(boolean newRelease) {
        this.newRelease = newRelease;
    }

    /**
     * Returns the label for the given streaming quality, followed by the
     * quality's detail in brackets unless this item is a ResultGroup.
     */
    public final CharSequence getQualityLabel(Resources resources, Settings2.StreamingQuality streamingQuality) {
        // Switching on a null quality throws NullPointerException before any case is tried.
        switch (streamingQuality) {
            case Low:
                // A ResultGroup gets only the quality name, with no size in brackets.
                if (this instanceof ResultGroup) {
                    return resources.getString(R.string.video_quality_low);
                } else {
                    // Other items append the size taken from qualities by fixed position, so
                    // qualities must be non-null and long enough. For example, a list with two
                    // entries works for Low and Medium but throws for High.
                    return resources.getString(R.string.video_quality_low) + " (" + qualities.get(0).size + ")";
                }
            case Medium:
                if (this instanceof ResultGroup) {
                    return resources.getString(R.string.video_quality_medium);
                } else {
                    return resources.getString(R.string.video_quality_medium) + " (" + qualities.get(1).size + ")";
                }
            case High:
                if (this instanceof ResultGroup) {
                    return resources.getString(R.string.video_quality_high);
                } else {
                    return resources.getString(R.string.video_quality_high) + " (" + qualities.get(2).size + ")";
                }
            case TvHD:
                if (this instanceof ResultGroup) {
                    return resources.getString(R.string.video_quality_tv_hd);
                } else {
                    return resources.getString(R.string.video_quality_tv_hd) + " (" + qualities.get(3).size + ")";
                }
        }
        // Any quality constant outside the four cases gets the automatic-quality label.
        return resources.getString(R.string.video_quality_auto);
    }

    public final ContentCategory getContentCategory() {
        // For example, sortIndex 14 gives shortmovies, 3 gives games, and 0 falls back to movie.
        return ContentCategory.fromId(sortIndex);
    }
}
