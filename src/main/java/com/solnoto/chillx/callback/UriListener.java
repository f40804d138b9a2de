/*
 * Delivers a Uri to the implementer, or signals dismissal without one.
 */
package com.solnoto.chillx.callback;

import android.net.Uri;

public interface UriListener
{
    void onUriReceived(final Uri uri);
    void onDismiss();
}
