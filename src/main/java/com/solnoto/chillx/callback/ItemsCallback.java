package com.solnoto.chillx.callback;

/**
 * Callback to add and remove items, with separate types for added and removed items.
 */
public interface ItemsCallback<T, P>
{
    void onTaskResult(T... items);
    void onTaskProgress(P... items);
}
