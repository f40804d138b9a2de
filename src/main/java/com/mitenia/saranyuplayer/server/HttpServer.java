/*
 * Runs a minimal HTTP/1.0 server that answers one request per connection, with serve supplied by
 * subclasses. The caller does the setup: it binds serverSocket and starts listenerThread with a
 * PlayerBaseRunnable before connections arrive. handle reads the request line and headers,
 * lower-cases the header names, and decodes the path without its query before passing method, path
 * and headers to serve. sendHeader and sendStatus write replies that always announce the
 * connection will close.
 */
package com.mitenia.saranyuplayer.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP/1.0 server: the caller binds {@link #serverSocket} to {@link #hostname} and
 * {@link #port} and runs {@link PlayerBaseRunnable} on {@link #listenerThread}; each connection
 * is one request, answered by {@link #serve}.
 */
public abstract class HttpServer {

    public final String hostname;
    /**
     * Public and mutable so the code that starts the server can fill them in; stop closes
     * serverSocket, which also ends the listener loop.
     */
    public int port;
    public ServerSocket serverSocket;
    public Thread listenerThread;

    protected HttpServer(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    /**
     * Answers one request. {@code headers} has lower-case names.
     */
    protected abstract void serve(String method, String uri, Map<String, String> headers, OutputStream out)
            throws IOException;

    /** Reads one request from the socket, answers it and closes the socket. */
    void handle(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            // Split on single spaces, so "GET /a HTTP/1.0" gives method GET and URI /a; the
            // protocol word is ignored.
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            // Reads up to the blank line or end of stream. A repeated name keeps its last value,
            // and a line with no colon, or one that starts with a colon, is dropped.
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2) {
                sendStatus(out, 400, "Bad Request");
            } else {
                String uri = parts[1];
                // The query is cut before decoding, so "/a%20b.mp4?t=1" reaches serve as "/a
                // b.mp4"; a malformed escape makes URLDecoder throw IllegalArgumentException,
                // which is answered with 400.
                int query = uri.indexOf('?');
                String path;
                try {
                    path = URLDecoder.decode(query < 0 ? uri : uri.substring(0, query), "UTF-8");
                } catch (IllegalArgumentException e) {
                    sendStatus(out, 400, "Bad Request");
                    out.flush();
                    return;
                }
                serve(parts[0], path, headers, out);
            }
            out.flush();
        } catch (IOException e) {
            // The client went away; nothing to answer.
        } finally {
            // Closing the socket in every case is what ends each response, matching the
            // Connection: close header.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Stops listening; requests already accepted are answered. */
    public void stop() {
        // Closing makes a blocked accept in PlayerBaseRunnable throw; the loop then sees the
        // socket closed and exits.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    protected static void sendHeader(OutputStream out, int status, String reason, Map<String, String> headers)
            throws IOException {
        // Headers are written as given, in the map's iteration order, followed by Connection:
        // close and the blank line that ends the header block.
        StringBuilder sb = new StringBuilder("HTTP/1.0 ").append(status).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("ISO-8859-1"));
    }

    protected static void sendStatus(OutputStream out, int status, String reason) throws IOException {
        // The reply has no body, and Content-Length 0 tells the client not to wait for one.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Length", "0");
        sendHeader(out, status, reason, headers);
    }

    /**
     * Reads up to a line feed, drops every carriage return, and decodes the bytes as ISO-8859-1.
     * At end of stream it returns what was read, or null if nothing was; handle treats null as no
     * request or as the end of the headers.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
