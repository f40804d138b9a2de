/*
 * Pairs a refresh request with a cancel signal in one callback.
 */
package com.solnoto.chillx.callback;

public interface ActionListener
{
    void onRefresh();
    void onCancel();
}
