/*
 * Describes a video, either a file on the device or a catalogue entry with channel, genres,
 * language and quality, built on MediaItem's label, description and summary fields. Its
 * constructors cover two local-file forms and two parsed-record forms. Its helpers classify the
 * label and summary strings by an "http" prefix and build a playable Uri.
 */
package com.solnoto.chillx.model;

import android.net.Uri;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.LanguageFragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoItem extends MediaItem implements Serializable {
    public long duration;
    public List<Category> genres = new ArrayList<>();
    public long size;
    public Channel media;
    public Channel.Privacy quality;
    public LanguageFragment.Language language5;
    public String localId;
    public boolean isLocal;
    public String localPath;

    /**
     * localId gets the current time in milliseconds appended, so items created from the same id at
     * different milliseconds get different ids; isLocal is set true, whereas the otherwise similar
     * constructor below leaves it false.
     */
    public VideoItem(String id, String title, long duration, String description, String mediaPath) {
        this.localId = id + System.currentTimeMillis();
        this.description = title;
        this.label = mediaPath;
        this.duration = duration;
        this.summary = description;
        this.isLocal = true;
        this.localPath = mediaPath;
    }

    public VideoItem() {}

    public VideoItem(String localId, String title, String mediaPath, long duration, String description) {
        this.localId = localId + System.currentTimeMillis();
        this.description = title;
        this.label = mediaPath;
        this.duration = duration;
        this.summary = description;
        this.localPath = mediaPath;
    }

    /**
     * channelId must parse as an int and genres as comma-separated ints, otherwise
     * NumberFormatException is thrown; example: "3,7" yields categories 3 and 7. Language is
     * looked up by name here and by code in the next constructor.
     */
    public VideoItem(String localId, String channelId, String title, String subtitle, String genres,
                     String language, int quality, String dvdPath, String description, long duration, boolean isLocal) {
        this.localId = localId;
        this.media = new Channel();
        this.media.id = Integer.parseInt(channelId);
        this.description = title;
        this.duration = duration;
        this.subtitle = subtitle;
        List<String> genreList = Arrays.asList(genres.split(","));
        List<Category> cats = new ArrayList<>();
        for (String genre : genreList) {
            Category category = new Category(Integer.valueOf(genre));
            cats.add(category);
        }
        this.genres = cats;
        this.language5 = LanguageFragment.Language.fromName(language);
        this.quality = Channel.Privacy.fromCode(quality);
        this.label = dvdPath;
        this.summary = description;
        this.isLocal = isLocal;
    }

    public VideoItem(int id, String mediaId, String displayName, String description, String dvdName, String language,
                     int quality, String dvdPath) {
        this.fileId = id;
        this.media = new Channel();
        this.media.id = Integer.parseInt(mediaId);
        this.description = displayName;
        this.subtitle = description;

        List<String> genreList = Arrays.asList(dvdName.split(","));
        List<Category> cats = new ArrayList<>();
        for (String genre : genreList) {
            Category category = new Category(Integer.valueOf(genre));
            cats.add(category);
        }
        this.genres = cats;
        this.language5 = LanguageFragment.Language.fromCode(language);

        this.quality = Channel.Privacy.fromCode(quality);
        this.label = dvdPath;
        this.localPath = dvdPath;
    }

    /**
     * UserActionLogger passes this value as the content type of a UserAction, and UserAction
     * treats 1 as video content.
     */
    @Override
    public int getChapterCount() {
        return 1;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns "" for a null summary, so the startsWith call in hasHttpDescription never receives
     * null.
     */
    public String getDescription2() {
        return summary != null ? summary : "";
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isRemote() {
        return getLabel().startsWith("http");
    }

    public boolean hasHttpDescription() {
        return getDescription2().startsWith("http");
    }

    /**
     * True only for non-local items whose label contains the path of the app's external "Videos"
     * files directory.
     */
    public boolean isDownloaded(ChillX context) {
        return !isLocal && getLabel().contains(context.getExternalFilesDir("Videos").getAbsolutePath());
    }

    /**
     * Non-local items are resolved from localPath as a file Uri, while local ones are built by
     * parsing the label.
     */
    public Uri getUri() {
        return !isLocal ? Uri.fromFile(new File(localPath)) : Uri.parse(getLabel());
    }
}
