/*
 * Single no-argument refresh callback, with the same signature as ActionListener.onRefresh.
 */
package com.solnoto.chillx.callback;

public interface RefreshListener
{
    void onRefresh();
}
