/*
 * Handles the outcome of the Facebook login that VideoUploadFragment registers with LoginManager.
 * Both callback methods end in one check. If the set read from AccessToken.a().b contains
 * "user_videos", the fragment's videos are loaded; otherwise its empty view is shown in place of
 * the list.
 */
package com.solnoto.chillx.fragment;

import android.view.View;

import com.facebook.AccessToken;

import java.util.Set;

final class FacebookLoginCallback implements com.facebook.g {
    final VideoUploadFragment fragment;

    FacebookLoginCallback(VideoUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object loginResult) {
        a();
    }

    @Override
    public void a() {
        Set<String> permissions = null;
        if (AccessToken.a() != null) {
            permissions = AccessToken.a().b;
        }
        if (permissions != null && !permissions.isEmpty() && permissions.contains("user_videos")) {
            fragment.loadFacebookVideos();
        } else {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.videoList.setVisibility(View.GONE);
        }
    }
}
