package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.CommentsFragment;

/**
 * Screen that hosts a CommentsFragment built from the intent's extras.
 */
public class CommentsActivity extends HostActivity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If we are restoring the activity and the fragment is already in the activity
		// then do not create it again. This is handled by Fragment manager on restore
		if (findFragmentByTag(CommentsFragment.class.getSimpleName()) == null) {
			final CommentsFragment fragment = new CommentsFragment();
			fragment.setArguments(getIntent().getExtras());
			showFragment(fragment,
					CommentsFragment.class.getSimpleName());
		}
	}
	
	@Override
	public final void onError(final String urlRequested) {
		// These are substring matches on the request URL. Failures of any other request are not
		// reported on this screen.
		if (urlRequested.contains("/getVideoComments") ||
                urlRequested.contains("/saveComment") ||
                urlRequested.contains("/saveCommentAction")) {
            super.onError(urlRequested);
		}
	}

}
