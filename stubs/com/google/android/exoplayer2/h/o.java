package com.google.android.exoplayer2.h;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's default HTTP data source factory, under the name the code uses (the
 * library is not served). Its data sources use HttpURLConnection: a spec with a body is POSTed,
 * others are fetched with GET. The body of the answer is read whatever its status, so that a
 * server's error report reaches the caller.
 */
public final class o implements q.b_2 {

    private final String userAgent;

    /**
     * The transfer listener is ignored here, unlike ExoPlayer, which reports transfers to it.
     */
    public o(String userAgent, Object transferListener) {
        this.userAgent = userAgent;
    }

    @Override
    public q b() {
        return new Source(userAgent);
    }

    private static final class Source implements q {
        private final Map<String, String> headers = new HashMap<>();
        private HttpURLConnection connection;
        private InputStream in;

        Source(String userAgent) {
            headers.put("User-Agent", userAgent);
        }

        @Override
        public void a(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public long open(i dataSpec) throws IOException {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (dataSpec.postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(dataSpec.postBody);
                out.close();
            }
            int status = connection.getResponseCode();
            in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " without a body");
            }
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return in.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            if (in != null) {
                in.close();
                in = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
