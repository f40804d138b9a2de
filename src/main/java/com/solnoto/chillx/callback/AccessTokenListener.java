/*
 * Single callback that hands an implementer a Facebook AccessToken object.
 */
package com.solnoto.chillx.callback;

import com.facebook.AccessToken;

public interface AccessTokenListener
{
    void onTokenReceived(final AccessToken accessToken);
}
