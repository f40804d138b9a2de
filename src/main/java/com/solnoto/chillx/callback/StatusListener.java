/*
 * Three lifecycle callbacks: started, an error carrying a message, and done.
 */
package com.solnoto.chillx.callback;

public interface StatusListener
{
    void onStarted();
    void onError(final String msg);
    void onDone();
}
