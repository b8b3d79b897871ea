/*
 * Thin static wrappers over android.util.Log. d, debug and log all write at debug level, while e,
 * info, verbose and warn map to error, info, verbose and warning.
 */
package com.belmenix.cmg.gcm;

import android.util.Log;

/**
 * Logowanie SDK przez android.util.Log
 */
public final class Logger {

	private Logger() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
