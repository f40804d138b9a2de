/*
 * Carries one manifest load: the URL and user agent the load task uses, the player the load
 * belongs to, and the bandwidth the task measures. The task fills bandwidth before it calls
 * onLoaded, which passes the manifest, player and bandwidth to the VideoPlayer singleton. onError
 * passes the failure there instead.
 */
package com.tf.android.dash.library.adaptive;

import com.tf.android.dash.library.DashPlayer;
import com.tf.android.dash.library.VideoPlayer;
import com.tf.android.dash.library.manifest.Manifest;

import java.io.IOException;

/**
 * One manifest request of a player: where from, with which user agent, and where the result
 * goes.
 */
public final class ManifestRequest {
    public final String userAgent;
    public final String url;
    private final DashPlayer player;
    /** Download speed of the manifest in bits per second, measured by the load task. */
    public long bandwidth;

    public ManifestRequest(String userAgent, String url, DashPlayer player) {
        this.userAgent = userAgent;
        this.url = url;
        this.player = player;
    }

    public void onLoaded(Manifest manifest) {
        VideoPlayer.getInstance().onManifestLoaded(player, manifest, bandwidth);
    }

    public void onError(IOException e) {
        VideoPlayer.getInstance().onManifestError(player, e);
    }
}
