/*
 * A serializable tile with a title, a subtitle and a private key; every tile uses the same videos
 * drawable as its icon.
 */
package com.solnoto.chillx.model;

import com.solnoto.chillx.premium.R;

import java.io.Serializable;

public final class Tile implements Serializable {

  private final int iconRes = R.drawable.videos_scalable;

  public final String title;
  public final String subtitle;
  private final String key;

  public Tile(String key, String title, String subtitle) {
    this.title = title;
    this.subtitle = subtitle;
    this.key = key;
  }

}
