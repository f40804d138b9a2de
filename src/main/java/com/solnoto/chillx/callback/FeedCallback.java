/*
 * Notifies an implementer that a feed has loaded, passing its BaseFragment.
 */
package com.solnoto.chillx.callback;

import com.solnoto.chillx.fragment.BaseFragment;

public interface FeedCallback
{
    void onFeedLoaded(BaseFragment fragment);
}
