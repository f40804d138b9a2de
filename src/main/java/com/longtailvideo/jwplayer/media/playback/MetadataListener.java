package com.longtailvideo.jwplayer.media.playback;

import com.google.android.a.b.j;
import com.google.android.a.z;
import com.longtailvideo.jwplayer.core.ScriptCallback;
import com.longtailvideo.jwplayer.f.bridge.JavascriptEventBridge;
import com.longtailvideo.jwplayer.metadata.MediaMetadata;
import com.longtailvideo.jwplayer.metadata.MediaMetadata.Builder;
import com.longtailvideo.jwplayer.player.PlayerWrapper;

import java.util.List;

/**
 * Listener to publish media metadata updates.
 * 
 */
public final class MetadataListener implements PlayerWrapper.Id3MetadataListener, PlayerWrapper.InfoListener {

	/**
	 * Last published snapshot. Each format or frame update starts from it, so one event carries
	 * every field known so far.
	 */
	private MediaMetadata lastMetadata;
	private ScriptCallback javascript;
	private JavascriptEventBridge metadataSink;
	private String itemId;

	/**
	 * Construct a MetadataListener instance, which will propagate metadata
	 * updates.
	 * 
	 * @param javascript
	 *            Javascript callback executor, to trigger a 'metadata' event for
	 *            metadata updates.
	 * @param metadataSink
	 *            Javascript metadata bridge, ID3 metadata will be sent over this
	 *            bridge.
	 * @param itemId
	 *            The ID of the item to which the metadata applies
	 */
	public MetadataListener(final ScriptCallback javascript,
			final JavascriptEventBridge metadataSink, String itemId) {
		this.javascript = javascript;
		this.metadataSink = metadataSink;
		// Fixed for the life of this listener. PlaybackController creates a new listener for each
		// attached player.
		this.itemId = itemId;
	}

	@Override
	public final void onVideoFormatChanged(j id, int trigger) {
        Builder b = copyMetadata();
        b.videoBitrate = id.c;
        b.frameRate = id.f;
        b.height = id.e;
        b.width = id.d;
        b.videoId = id.a;
        b.videoMimeType = id.b;
        publishMetadata(b);
	}

	@Override
	public final void onAudioFormatChanged(j format, int trigger) {

        Builder b = copyMetadata();
        b.channels = format.g;
        b.samplingRate = format.h;
        b.audioBitrate = format.c;
        b.audioLanguage = format.j;
        b.audioMimeType = format.b;
        publishMetadata(b);
	}

	@Override
	public final void onBandwidthSample(int droppedFrames, long elapsedMs, long bytes) {

	}

	@Override
	public final void onDroppedFrames(int droppedFrames) {
		Builder b = copyMetadata();
		// Dropped frames accumulate across calls, and -1 counts as no prior total. Counts of 3
		// then 2 publish 5.
		if (lastMetadata != null && lastMetadata.droppedFrames != -1) {
			b.droppedFrames = lastMetadata.droppedFrames + droppedFrames;
		} else {
			b.droppedFrames = droppedFrames;
		}
		publishMetadata(b);

	}

	@Override
	public final void onLoadProgress(int trackType, int bytesLoaded, long currentLoading, long averageSpeed) {
	}

	@Override
	public final void onLoadStarted(int trackType) {
	}

	@Override
	public final void onDecoderInitialized(String id) {
	}

	@Override
	public final void onAvailableRangeChanged(z timeline) {
	}

	@Override
	public final void onPausedTime(long offset) {
	}

	@Override
	public final void onId3Metadata(final List<com.google.android.a.g.a.c_2> id3Metadata) {
		// ID3 frames go through the bridge on a fresh builder without format fields, and they do
		// not replace lastMetadata.
		Builder b = new Builder();
		b.id3Frames = id3Metadata;
		metadataSink.dispatchMeta(b.build());
	}

	/**
	 * Gets the last metadata object, or a new object if the last metadata is
	 * null.
	 * 
	 * @return New MediaMetadata.Builder which is pre-populated with the
	 *         metadata values from the previous metadata update.
	 */
	private Builder copyMetadata() {
		return (lastMetadata == null) ? new MediaMetadata.Builder()
				: new MediaMetadata.Builder(lastMetadata);

	}

	/**
	 * Builds the MediaMetadata object from the given Builder instance, and
	 * triggers a metadata event through the javascript callback.
	 * 
	 * @param builder
	 *            The builder holding the metadata we want to send
	 */
	private void publishMetadata(Builder builder) {
		// Stored before sending so the next update builds on it.
		lastMetadata = builder.build();
		javascript.executeScript("triggerEvent('metadata','" + itemId + "', "
				+ lastMetadata.toString() + ");");
	}

}
