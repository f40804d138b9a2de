package com.solnoto.chillx.callback;

/**
 * Callback of a task: its results and its progress, with separate types for each.
 */
public interface ItemsCallback<T, P>
{
    void onTaskResult(T... items);
    void onTaskProgress(P... items);
}
