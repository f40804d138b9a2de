/*
 * Holds one promotional banner as the server describes it and turns it into a playable MediaItem.
 * The constructor copies the server values, putting the same type string into both tagText and
 * subtitle. toContentItem asks MediaItemFactory for a premium or regular item and copies the
 * banner's fields into it.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;

public final class Banner implements Serializable {

  private String name;
  public String subtitle = "";
  public String trailerUrl;
  public String imageUrl;
  private String releaseYear;
  private String genre;

  private boolean rated;
  public boolean isRated;

  private int ageRating;

  private int typeId;

  public boolean isFree;

  public String cast;
  private int duration;
  private String country;
  private int quality;
  private String category;

  public MediaItem.AdType adType = MediaItem.AdType.NoAd;
  public String description;
  /** Text of the tag drawn over the banner (the server's tag name). */
  public String tagText;
  /** Set when the banner's link opens in a web page. */
  public boolean playUrlOut;

  private boolean isPremium;

  /**
   * The popular flag is stored as rated. trailerUrl is not a parameter and stays null until a
   * caller assigns it.
   */
  public Banner(String name, int typeId, String genre, String yearOfRelease, String imageUrl, boolean popular, int ageRating, String cast, String type, boolean isFree, int duration, String country, int quality, String category, String linkDesc, MediaItem.AdType adType, boolean isPremium) {
    this.name = name;
    this.typeId = typeId;
    this.genre = genre;
    this.releaseYear = yearOfRelease;
    this.imageUrl = imageUrl;
    rated = popular;
    this.ageRating = ageRating;
    this.isFree = isFree;

    this.cast = cast;
    this.tagText = type;
    subtitle = type;
    this.isFree = isFree;
    this.duration = duration;
    this.country = country;
    this.quality = quality;
    this.category = category;
    description = linkDesc;
    this.adType = adType;
    this.isPremium = isPremium;
  }

  /**
   * Each call builds a new item, reading trailerUrl at call time. Genre becomes the description,
   * release year the short description, quality the likes, country the label, duration the episode
   * and category the genre.
   */
  public MediaItem toContentItem() {
    MediaItem item = MediaItemFactory.create(isPremium, null);
    item.setFileId(typeId);
    item.setThumbnail(imageUrl);
    item.setDescription(genre);
    item.setShortDescription(releaseYear);
    item.likes = quality;
    item.setLabel(country);
    item.episode = duration;
    item.genre = category;
    item.setStreamUrl(trailerUrl);
    if (rated) {
      item.setRating(5.0F);
    } else {
      item.setRating(0.0F);
    }
    item.setSortIndex(ageRating);
    // ageRating is used twice: as the sort index, and as the id looked up in ContentCategory to
    // pick the playback mode.
    item.playbackMode = MediaItem.ContentCategory.fromId(ageRating).getPlaybackMode();
    return item;
  }
}
