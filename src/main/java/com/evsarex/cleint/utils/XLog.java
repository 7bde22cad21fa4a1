/*
 * Formats the message with String.format and logs it at debug level.
 */
package com.evsarex.cleint.utils;

import android.util.Log;

public class XLog {
	public static void d(String tag, String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}
}
