package com.dorvero.android.ads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's background task with untyped parameters and result. Tasks run side by side on a
 * shared pool (a tracking task polls for the whole ad while other tasks go on); onPreExecute runs
 * on the caller's thread, onPostExecute or onCancelled on the main thread.
 */
public abstract class AsyncTask {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final AtomicBoolean cancelled = new AtomicBoolean();
	private volatile Future<?> future;

	protected abstract Object doInBackground(Object[] params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final AsyncTask execute(final Object... params) {
		onPreExecute();
		future = POOL.submit(new Runnable() {
			@Override
			public void run() {
				final Object result = cancelled.get() ? null : doInBackground(params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled.get()) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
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
