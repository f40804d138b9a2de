package com.amazonaws;

/**
 * Stand-in for the cloud storage SDK's client settings (works only against the vendor's
 * services): kept as given; the local stand-in client has no connection to time out.
 */
public class ClientConfiguration {
    Protocol protocol = Protocol.HTTPS;
    int connectionTimeout;
    int socketTimeout;
    int maxErrorRetry;

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
