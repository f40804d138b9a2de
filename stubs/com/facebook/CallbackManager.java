// Stand-in for the social SDK's callback manager (not served): the app hands it activity results.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** True when the result was a login's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
