/*
 * Drives playback of one manifest URL. The constructor picks buffer sizes and builds a PlayerImpl
 * that reports back to this object, and prepare checks connectivity and starts an asynchronous
 * manifest load. onManifestLoaded then stores the manifest and gathers bitrates, formats and
 * adaptation sets from the first period into a BitrateList for the VideoPlayer singleton's
 * callback. Track switches, surface readiness and player errors go through the Player and the
 * VideoPlayer singleton. The static fields are shared by every instance; release clears the static
 * track selections, but savedPosition and periodIndex survive it and carry position into the next
 * DashPlayer.
 */
package com.tf.android.dash.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;

import com.tf.android.dash.library.manifest.Period;
import com.tf.android.dash.library.util.Util;
import com.tf.resources.Resources2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class DashPlayer implements MediaControl, SurfaceListener, PlayerListener, Preparable {

	public VideoRenderer activity;
	public Player player;

	/**
	 * Static and shared by all instances; release resets it to null.
	 */
	static int[] trackTypes;
  public com.tf.android.dash.library.manifest.Manifest manifest;


  private Context context;
	private com.tf.android.dash.library.adaptive.ManifestRequest request;
	public PlayerView playerView;
	private String url;
	/**
	 * Set by requestPlay and consumed by onSurfaceReady, so a play request made before the surface
	 * exists only takes effect once it is ready.
	 */
	public boolean playPending;
	/**
	 * Static, so a selection outlives the manifest it came from; collectTrackInfo type 5 maps it
	 * onto the matching set of a newly loaded manifest by id.
	 */
	public static com.tf.android.dash.library.manifest.AdaptationSet selectedVideoTrack;
	public static com.tf.android.dash.library.manifest.AdaptationSet selectedAudioTrack;
	private String[] audioTrackIds;
	private String[] subtitleTrackIds;
	public Renderer[] renderers;

	/**
	 * Playback position in milliseconds, shared statically; release keeps it so a later DashPlayer
	 * can resume, and the constructor overwrites it.
	 */
	public static int savedPosition;
	public static int periodIndex;
	/**
	 * While true, prepare does nothing and getCurrentPosition reads live from the player; stop,
	 * release and every exit of onPlayerError reset it to false.
	 */
	public boolean loading;

	/**
	 * Non-positive buffer arguments choose defaults: loadControlBuffer 0 on a low-end device
	 * becomes 10000, otherwise 30000, and minBufferMs 0 then copies it, so PlayerImpl receives
	 * (10000, 10000) in that case.
	 */
	DashPlayer(Context context, String url, int savedPosition, int loadControlBuffer, int minBufferMs) {
		this.url = url;
		this.context = context;
		this.playPending = false;
    // A resume (savedPosition > 0) keeps the period index left by the previous instance; a fresh
    // start resets it to 0.
    periodIndex = savedPosition > 0 ? periodIndex : 0;
    DashPlayer.savedPosition = savedPosition;

		if (loadControlBuffer <= 0) {
			if (Util.isLowEndDevice(context)) {
				loadControlBuffer = 10000;
			} else {
				loadControlBuffer = 30000;
			}
		}

		if (minBufferMs <= 0) {
      minBufferMs = loadControlBuffer;
		}

		player = new PlayerImpl(loadControlBuffer, minBufferMs);
		player.addListener(this);
	}

  /**
   * Without a network, only the error message is shown and no load starts. Otherwise a player past
   * the initial state 1 that PlayerImpl starts in is stopped first, then the manifest is requested
   * with the system http.agent as user agent and this object as the listener.
   */
  @Override
  public void prepare() {

    if (!loading) {

      if(!isNetworkAvailable()){
        loading = false;
        VideoPlayer.getInstance().showError(context.getString(Resources2.Strings.error_networkcheck));

      }else{
        if (player != null) {
          if (player.getPlaybackState() >= 2) {
            player.stop();
          }
        }

        request = new com.tf.android.dash.library.adaptive.ManifestRequest(System.getProperty("http.agent"), url, this);
        // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        new com.tf.android.dash.library.manifest.ManifestLoadTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.url);
      }
    }
  }

	/**
	 * The call order matters: types 1 and 2 read the current selection before types 5 and 6 remap
	 * it onto this manifest, while types 3 and 4 run after the remap and see the new sets.
	 */
	public void onManifestLoaded(com.tf.android.dash.library.manifest.Manifest manifest) {
		this.manifest = manifest;

		BitrateList list = new BitrateList();

		collectTrackInfo(1, list);
		collectTrackInfo(2, list);
		collectTrackInfo(5, list);
		collectTrackInfo(6, list);
		collectTrackInfo(3, list);
		collectTrackInfo(4, list);

		// Non-positive bitrates leave a null slot and are not counted; for bitrates {128000, 0,
		// 64000} the result is {"128000", null, "64000"} with atypes 2.
		String[] bitrates_a = null;
		int atypes = 0;
		if (list.audioBitrates != null) {
			bitrates_a = new String[list.audioBitrates.length];
			for (int i = 0; i < bitrates_a.length; i++) {
				if (list.audioBitrates[i] > 0) {
					atypes++;
					bitrates_a[i] = String.valueOf(list.audioBitrates[i]);
				}
			}
		}

		// Ids are taken from list.videoSets; a set without an id leaves a null slot and is not
		// counted in stypes.
		String[] subtitles = null;
		int stypes = 0;
		if (list.videoSets != null) {
			subtitles = new String[list.videoSets.size()];
			for (int i = 0; i < subtitles.length; i++) {
				if (list.videoSets.get(i).id != null) {
					stypes++;
					subtitles[i] = list.videoSets.get(i).id;
				}
			}
		}

		// At least two positive bitrates are needed to replace audioTrackIds; otherwise the
		// previous value stays.
		if (atypes > 1) {
			audioTrackIds = bitrates_a;
		}

		if (stypes > 0) {
			subtitleTrackIds = subtitles;
		}

    // The callback gets the whole list, and any type with no data in the manifest leaves its field
    // unset.
    VideoPlayer agent = VideoPlayer.getInstance();
    if (agent.callback != null) {
      agent.callback.onQualitiesLoaded(list);
    }
	}

	/**
	 * Reads only period 0, whatever periodIndex holds, and does nothing without a manifest or
	 * periods. Types 1 and 2 fill audio and video bitrates, 3 and 4 audio and video formats, and 5
	 * and 6 resolve the video and audio selection and publish the sets; other values are ignored.
	 */
	private void collectTrackInfo(int type, BitrateList list) {
		if (manifest != null && manifest.periods.size() > 0) {
      Period group = manifest.periods.get(0);
			// Collect list
			if (group != null) {
				switch (type) {
					case 1:
						if (group.audioSets != null && group.audioSets.size() > 0) {
							com.tf.android.dash.library.manifest.AdaptationSet set = null;
							if (selectedAudioTrack == null) {
								set = group.audioSets.get(0);
							} else {
								set = selectedAudioTrack;
							}
							if (set.representations != null && set.representations.size() > 0) {
                // audio bitrate information
								int[] bitrates = new int[set.representations.size()];
								for (int i = 0; i < set.representations.size(); i++) {
                  // Bitrates keep the representation order of the set, so index i lines up with
                  // the set's i-th representation.
                  bitrates[i] = set.representations.get(i).format.bitrate;
								}
                list.audioBitrates = bitrates;
							}
						}

						break;

					case 2:
						if (group.videoSets != null && group.videoSets.size() > 0) {
							com.tf.android.dash.library.manifest.AdaptationSet set = null;
							if (selectedVideoTrack == null) {
								set = group.videoSets.get(0);
							} else {
								set = selectedVideoTrack;
							}
							if (set.representations != null && set.representations.size() > 0) {
                // video bitrate information
								int[] bitrates = new int[set.representations.size()];
								for (int i = 0; i < set.representations.size(); i++) {
									bitrates[i] = set.representations.get(i).format.bitrate;
								}
                list.bitrates = bitrates;
							}
						}

						break;

					case 3:
						if (group.audioSets != null && group.audioSets.size() > 0) {
							com.tf.android.dash.library.manifest.AdaptationSet set = null;
							if (selectedAudioTrack == null) {
								set = group.audioSets.get(0);
							} else {
								set = selectedAudioTrack;
							}
							if (set.representations != null && set.representations.size() > 0) {
                // audio format information
								List bl = new ArrayList();
								for (com.tf.android.dash.library.manifest.Representation rep : set.representations) {
									bl.add(rep.format);
								}
                list.audioFormats = bl;
							}
						}

						break;

					case 4:
						if (group.videoSets != null && group.videoSets.size() > 0) {
							com.tf.android.dash.library.manifest.AdaptationSet set = null;
							if (selectedVideoTrack == null) {
								set = group.videoSets.get(0);
							} else {
								set = selectedVideoTrack;
							}
							if (set.representations != null && set.representations.size() > 0) {
                // video format information
								List bl = new ArrayList();
								for (com.tf.android.dash.library.manifest.Representation rep : set.representations) {
									bl.add(rep.format);
								}
                list.videoFormats = bl;
							}
						}

						break;

					case 5:
						if (group.videoSets != null && group.videoSets.size() > 0) {
							// If no set matches, the selection keeps pointing at the previous
							// object.
							if (selectedVideoTrack != null) {
								for (int i = 0; i < group.videoSets.size(); i++) {
									// Sets are matched by id and the last match wins. Sets without
									// an id never match.
									if (group.videoSets.get(i).id != null && group.videoSets.get(i).id.equals(selectedVideoTrack.id)) {
										selectedVideoTrack = group.videoSets.get(i);
									}
								}

							} else {
								// With no earlier choice, the first video set becomes the default
								// selection.
								selectedVideoTrack = group.videoSets.get(0);
							}
              list.videoSets = group.videoSets;
						}

						break;

					case 6:
						if (group.audioSets != null && group.audioSets.size() > 0) {
							if (selectedAudioTrack != null) {
								for (int i = 0; i < group.audioSets.size(); i++) {
									// Audio sets are matched by equality of their representation
									// lists rather than by id; the last match wins, and with no
									// match the previous object stays.
									if (group.audioSets.get(i).representations.equals(selectedAudioTrack.representations)) {
										selectedAudioTrack = group.audioSets.get(i);
									}
								}

							} else {
								selectedAudioTrack = group.audioSets.get(0);
							}
              list.audioSets = group.audioSets;
						}

						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Acts only for a different track that is found by identity in the video sets of period
	 * periodIndex; the selection is stored even if no renderer exists yet. With renderer 1
	 * present, playback is paused and the renderer disabled around a type-0 message, then both are
	 * restored, and the method returns after the first match.
	 */
	public void selectVideoTrack(com.tf.android.dash.library.manifest.AdaptationSet track) {
		if (track != null) {
			if (track != selectedVideoTrack) {
				if (manifest != null) {
          List<com.tf.android.dash.library.manifest.AdaptationSet> adtl = manifest.periods.get(periodIndex).videoSets;
					if (adtl != null && adtl.size() > 0) {
						for (int i = 0; i < adtl.size(); i++) {
							if (adtl.get(i) == track) {
								selectedVideoTrack = track;
								if (renderers != null && renderers[1] != null) {
									if (activity != null && renderers != null && renderers[1] != null) {
										boolean resume = player.getPlayWhenReady();
										// These calls are queued in order on the internal handler,
										// so the renderer is off when the track message arrives;
										// setPlayWhenReady(false) queues nothing if playback was
										// already paused.
										player.setPlayWhenReady(false);
										player.setRendererEnabled(false);
                    Hashtable msg = new Hashtable();
										// TRACK is the index in this period's videoSets list, so
										// the receiving renderer must use the same list order.
										msg.put("TRACK", i);
                    msg.put("PERIOD", periodIndex);
										player.sendMessage(renderers[1], 0, msg);
									  player.setRendererEnabled(true);
										player.setPlayWhenReady(resume);
									}
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only records the choice; nothing is sent to a renderer, so it takes effect when
	 * collectTrackInfo next reads selectedAudioTrack.
	 */
	public void selectAudioTrack(com.tf.android.dash.library.manifest.AdaptationSet track) {
		if (track != null) {
			if (track != selectedAudioTrack) {
				if (manifest != null) {
          List<com.tf.android.dash.library.manifest.AdaptationSet> adtl = manifest.periods.get(periodIndex).audioSets;
					if (adtl != null && adtl.size() > 0) {
						for (int i = 0; i < adtl.size(); i++) {
							if (adtl.get(i) == track) {
								selectedAudioTrack = track;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Hands the VideoPlayer surface to the activity renderer as message type 1, then starts any
	 * play request that was waiting for the surface.
	 */
	@Override
	public void onSurfaceReady() {
		if (activity != null && player != null) {
			player.sendMessage(activity, 1, VideoPlayer.getInstance().surface);

			if (playPending) {
				player.setPlayWhenReady(playPending);
				playPending = false;
			}
		}
	}

  /**
   * Errors are dropped if the host activity is gone or finishing, and in overlay mode only the
   * overlay is hidden. Otherwise the agent is flagged, the controller or the loading state is
   * cleared, a message is shown and the event listener is told.
   */
  @Override
  public void onPlayerError(PlaybackException e) {
    VideoPlayer agent = VideoPlayer.getInstance();
    if (agent.activity == null || agent.activity.isFinishing()) {
      this.loading = false;
      return;
    }

    if (VideoPlayer.overlayMode) {
      if (agent.overlayView != null && agent.overlayView.isShown()) {
        agent.overlayView.setVisibility(View.INVISIBLE);
      }
      this.loading = false;
      return;
    }


    agent.hasError = true;

    if (agent.mediaController != null) {
      agent.mediaController.hide();
    } else {
      agent.setLoading(false);
    }

    // An IOException cause selects the I/O message; any other cause selects the runtime message.
    if (e.getCause() instanceof IOException) {
      agent.showError(agent.activity.getString(Resources2.Strings.error_io));
    } else {
      agent.showError(agent.activity.getString(Resources2.Strings.error_runtime));
    }

    if (agent.eventListener != null) {
      if (agent.loadingIndicator != null) {
        agent.loadingIndicator.hide();
      }
      agent.eventListener.onPlaybackError(e);
    }
    this.loading = false;
  }


	/**
	 * 네트워크 체크
	 */
	private boolean isNetworkAvailable() {

		// Only Wi-Fi and mobile links are checked, so other connection types count as offline, and
		// any exception while querying also yields false.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (networkInfo != null && networkInfo.isConnected()) {
					return true;
				}

				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (networkInfo != null && networkInfo.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public void seekTo(int position) {
		if (player != null) {
			// The position is clamped to the range 0 to duration: with a 60000 ms duration, -500
			// becomes 0 and 70000 becomes 60000.
			savedPosition = Math.min(Math.max(0, position), getDuration());
			player.seekTo(savedPosition);
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		VideoPlayer.getInstance().onVideoSizeChanged(width, height);
	}

	@Override
	public int getBufferPercentage() {
		// -1 means no player exists.
		return player == null ? -1 : player.getBufferedPercentage();
	}

	@Override
	public void onPlayerStateChanged(int playbackState) {
		VideoPlayer.getInstance().onPlayerStateChanged(playbackState);
	}

	@Override
	public int getCurrentPosition() {
		// Outside loading, the cached savedPosition is returned, which seekTo and release keep up
		// to date.
		if (loading) {
			if (player != null) {
				savedPosition = player.getCurrentPosition();
			}
		}
		return savedPosition;
	}

	@Override
	public int getDuration() {
		return player == null ? -1 : player.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return player == null ? false : player.getPlayWhenReady();
	}

	@Override
	public void start() {
		if (player != null) {
			player.setPlayWhenReady(true);
		}
	}

	@Override
	public void pause() {
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	/**
	 * The position is saved only once the playback state is above 2, so a later instance can
	 * resume from it. The static track selections are cleared for every instance, but periodIndex
	 * and savedPosition are kept.
	 */
	@Override
	public void release() {
		if (player != null) {
			if (player.getPlaybackState() > 2) {
				savedPosition = player.getCurrentPosition();
			}
			player.release();
		}
		this.player = null;

		if (manifest != null) {
			manifest = null;
		}
		this.selectedVideoTrack = null;
		this.selectedAudioTrack = null;
		this.trackTypes = null;
		this.renderers = null;
		this.activity = null;
		this.playerView = null;
		this.subtitleTrackIds = null;
		this.playPending = false;
		this.loading = false;
	}

	@Override
	public boolean hasRenderer() {
		return activity != null;
	}

	/**
	 * Has no effect until both the activity renderer and the player exist.
	 */
	@Override
	public void attachRenderer() {
		if (activity != null && player != null) {
        player.prepare(activity);
		}
	}

	@Override
	public void requestPlay() {
		playPending = true;
	}

	@Override
	public void stop() {
		if (player != null) {
			player.stop();
		}
		loading = false;
	}

	@Override
	public void ensureVideoPlayer() {
		// 싱글턴 인스턴스만 확보한다.
		VideoPlayer.getInstance();
	}

	@Override
	public void onPlayWhenReadyCommitted() {
		// 싱글턴 인스턴스만 확보한다.
		VideoPlayer.getInstance();
	}
}
