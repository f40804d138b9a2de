package com.solnoto.chillx.model;

import android.graphics.Bitmap;

import com.solnoto.chillx.fragment.LanguageFragment;

import java.io.Serializable;
import java.util.List;

public final class Channel implements Serializable {

  public int id;
  /** Where the channel is based. */
  public String location;
  /** Whether the user subscribes to it, whether it is the user's own, and whether it is the owner's default one. */
  public boolean subscribed;
  public boolean owner;
  public boolean isDefault;
  /** Name of the user who owns it. */
  public String userName;
  /** How many channels its owner has, and its subscriber, video and view counts. */
  public int channelCount;
  public int subscribers;
  public int videoCount;
  public int viewCount;
  /** Its image, its wall (banner) image and the thumbnails of its latest videos. */
  public String image;
  public String wallImage;
  public List<String> videoThumbImages;

  public String slug;

  public Bitmap cover;

  public String title;
  public String subtitle;
  public String description;

  public List<Category> tags;
  public List<String> members;

  public boolean isSelected;
  public boolean isActive;
  public boolean isPublic;

  public String ownerId;
  public String reference;

  public long createdAt;
  public int minAge;
  public int maxAge;

  public int count;

  public String shareUrl;

  public Privacy visibility;

  public String coverUrl;
  public int page;
  public int pageSize;
  public LanguageFragment.Language language;

  public enum Privacy {
    ForMe(1), Public(2);
    public int code;

    Privacy(int code) {
      this.code = code;
    }

    /**
     * An unknown code falls back to ForMe. For example, 3 gives ForMe.
     */
    public static Privacy fromCode(int code) {
      for (int i = 0; i < values().length; i++) {
        Privacy status = values()[i];
        if (code == status.code) {
          return status;
        }
      }
      return ForMe;
    }
  }

}
