package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.playlist.PlaylistItem;

import java.util.ArrayList;

/**
 * A one-element list holding the given item. The model reference is kept but not read here.
 */
final class PlayerModel$1 extends ArrayList<PlaylistItem> {
  final PlayerModel val$model;
  final PlaylistItem val$item;

  PlayerModel$1(PlayerModel playerModel, PlaylistItem playlistItem) {
    this.val$model = playerModel;
    this.val$item = playlistItem;
    add(this.val$item);
  }
}
