/*
 * Loads a manifest on an AsyncTask worker thread. It opens an HTTP connection with the request's
 * user agent and the VideoPlayer's extra headers, parses the body through a byte-counting stream,
 * and stores the measured download rate in the request. Any IOException is kept in a field and the
 * task returns null. onPostExecute, on the main thread, then calls the request's onLoaded or
 * onError. The connection is disconnected in every case.
 */
package com.tf.android.dash.library.manifest;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.tf.android.dash.library.VideoPlayer;
import com.tf.android.dash.library.adaptive.ManifestRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches and parses the MPD of a request, sending the player's headers, and measures the
 * download speed for the first track choice. The result goes back to the request on the main
 * thread.
 */
public final class ManifestLoadTask extends AsyncTask<String, Void, Manifest> {

    private final ManifestRequest request;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps, so no
     * further synchronization is used.
     */
    private IOException error;

    public ManifestLoadTask(ManifestRequest request) {
        this.request = request;
    }

    @Override
    protected Manifest doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Timing starts before connecting, so the rate includes connection setup and parsing
            // as well as the transfer.
            long start = SystemClock.elapsedRealtime();
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (request.userAgent != null) {
                connection.setRequestProperty("User-Agent", request.userAgent);
            }
            // These headers are set after the user agent, so a User-Agent entry among them
            // replaces it.
            Map<?, ?> headers = VideoPlayer.getInstance().headers;
            if (headers != null) {
                for (Map.Entry<?, ?> header : headers.entrySet()) {
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            // Only 200 counts as success. Any other status, other 2xx codes included, becomes the
            // stored error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + urls[0]);
            }
            CountingStream in = new CountingStream(connection.getInputStream());
            try {
                Manifest manifest = ManifestParser.parse(in);
                // Clamped to at least 1 ms so a very fast load cannot divide by zero. 60,000 bytes
                // in 400 ms give 60000*8*1000/400 = 1,200,000 bits per second.
                long elapsedMs = Math.max(1, SystemClock.elapsedRealtime() - start);
                request.bandwidth = in.count * 8 * 1000 / elapsedMs;
                return manifest;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            error = e;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Manifest manifest) {
        if (manifest != null) {
            request.onLoaded(manifest);
        } else {
            request.onError(error);
        }
    }

    /**
     * Counts the bytes that both read forms actually return; end of stream (-1) adds nothing. A
     * long count keeps the count*8*1000 product in range for large bodies.
     */
    private static final class CountingStream extends java.io.FilterInputStream {
        long count;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
