/*
 * Runs AsyncTasks on one static fixed pool of 20 threads instead of AsyncTask's default executor.
 * Up to 20 tasks therefore run in parallel, and further tasks queue.
 */
package com.solnoto.chillx.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTaskRunner {
	
	private static Executor executor = Executors.newFixedThreadPool(20);
	
	private static final String TAG = AsyncTaskRunner.class.getSimpleName();

	
	@SafeVarargs
	public static <Params, T extends AsyncTask<Params, ?, ?>> boolean executeTask(T task, Params... params) {

		if (params.length == 0) {
			task.executeOnExecutor(executor, (Params[]) null);
		} else {
			task.executeOnExecutor(executor, params);
		}


	return true;
	}

}
