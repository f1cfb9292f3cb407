/*
 * Logs an uncaught exception, then passes it to the default handler found when this one was built,
 * so it has to be constructed before being installed as the default.
 */
package com.norrato.android.myfuelup.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before.
 */
public class MyFuelUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	public MyFuelUncaughtExceptionHandler(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If the current default is already one of these, its predecessor is taken instead, so
		// installing a second one does not log each exception twice.
		previous = current instanceof MyFuelUncaughtExceptionHandler
				? ((MyFuelUncaughtExceptionHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("MyFuelUp", "Uncaught exception in " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
