/*
 * Wraps a download task so that, while suppressCancel is set, DownloadTask's own cancellation
 * handling is skipped.
 */
package com.solnoto.chillx.tasks;

import android.content.Context;

import com.mitenia.saranyuplayer.DownloadTask;

public final class CancellableTask extends DownloadTask
{
	public boolean suppressCancel;

	public CancellableTask(Context context, String downloadItem)
	{
		super(context, downloadItem);
	}

	@Override
	public final void onCancelled()
	{
		if (!suppressCancel)
			super.onCancelled();
	}
}
