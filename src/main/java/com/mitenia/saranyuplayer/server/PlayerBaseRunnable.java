/*
 * Runs an HttpServer's accept loop and hands each accepted socket to a new daemon thread that
 * calls handle. A slow request therefore never blocks further accepts, and the worker threads do
 * not keep the JVM alive. serverSocket must be set before run starts.
 */
package com.mitenia.saranyuplayer.server;

import java.io.IOException;
import java.net.Socket;

/**
 * The listener loop of an {@link HttpServer}: accepts connections until the server socket is
 * closed and answers each on its own thread.
 */
public final class PlayerBaseRunnable implements Runnable {

    private final HttpServer server;

    public PlayerBaseRunnable(HttpServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        // Ends only once serverSocket is closed; any other accept failure is swallowed and the
        // loop tries again.
        while (!server.serverSocket.isClosed()) {
            try {
                final Socket socket = server.serverSocket.accept();
                Thread worker = new Thread(new RequestRunnable(server, socket), "HttpServer request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // The server socket was closed, or one accept failed.
            }
        }
    }

    private static final class RequestRunnable implements Runnable {
        private final HttpServer server;
        private final Socket socket;

        RequestRunnable(HttpServer server, Socket socket) {
            this.server = server;
            this.socket = socket;
        }

        @Override
        public void run() {
            server.handle(socket);
        }
    }
}
