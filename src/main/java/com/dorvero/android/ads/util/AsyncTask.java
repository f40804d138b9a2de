/*
 * Runs doInBackground on a cached pool shared by all tasks, then posts onPostExecute to the main
 * looper. Cancellation is a flag checked twice. The first check comes before doInBackground, which
 * is then skipped and yields null. The second comes on the main thread and suppresses
 * onPostExecute even when the work has already finished.
 */
package com.dorvero.android.ads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's background task with untyped parameters and result. Tasks run side by side on a
 * shared pool (a tracking task polls for the whole ad while other tasks go on); onPostExecute runs
 * on the main thread unless the task was cancelled.
 */
public abstract class AsyncTask {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final AtomicBoolean cancelled = new AtomicBoolean();
	private volatile Future<?> future;

	protected abstract Object doInBackground(Object[] params);

	protected void onPostExecute(Object result) {
	}

	public final AsyncTask execute(final Object... params) {
		future = POOL.submit(new Runnable() {
			@Override
			public void run() {
				final Object result = cancelled.get() ? null : doInBackground(params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled.get()) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Returns true only for the first cancel. A cancel made before execute only sets the flag,
		// since there is no future to cancel yet.
		boolean wasCancelled = cancelled.getAndSet(true);
		Future<?> running = future;
		if (running != null) {
			running.cancel(mayInterruptIfRunning);
		}
		return !wasCancelled;
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}
}
