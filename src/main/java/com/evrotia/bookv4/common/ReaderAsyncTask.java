package com.evrotia.bookv4.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * An AsyncTask of the app's own: doInBackground runs on an executor, onPostExecute on the main
 * thread. execute() runs tasks one after another; executeOnExecutor(THREAD_POOL_EXECUTOR) runs
 * them side by side.
 */
public abstract class ReaderAsyncTask<Params, Progress, Result> {
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(5);
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final ReaderAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final ReaderAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
			final Params... params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
