/*
 * Static helpers: valid overloads treat null and empty values as invalid, strings also when only
 * whitespace, and e and d log under a tag naming the calling file, line and method.
 */
package com.nortalia.xchat.utils;

import android.util.Log;
import android.util.Pair;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T
{
	public static boolean valid(String value)
	{
		// "  " counts as invalid because the value is trimmed first.
		return null != value && value.trim().length() > 0;
	}

	public static boolean valid(JSONObject value)
	{
		return null != value && value.length() > 0;
	}

	public static boolean valid(JSONArray value)
	{
		return null != value && value.length() > 0;
	}

	public static boolean valid(ArrayList<?> value)
	{
		return null != value && value.size() > 0;
	}

	public static boolean valid(List<?> value)
	{
		return null != value && value.size() > 0;
	}

	public static boolean valid(SoftReference<?> value)
	{
		// True only while the referent has not been cleared.
		return null != value && null != value.get();
	}

	public static boolean valid(WeakReference<?> value)
	{
		return null != value && null != value.get();
	}

	public static boolean valid(Pair<?, ?> value)
	{
		return null != value && null != value.first && null != value.second;
	}

	public static boolean valid(Map.Entry<String, String> value)
	{
		// Needs a non-blank key but accepts an empty value, unlike valid(String).
		return null != value && valid(value.getKey())
				&& null != value.getValue();
	}

	public static void e(String x)
	{
		// Frame 0 is this method and frame 1 its caller, giving tags like "Foo.java(42):bar"; with
		// fewer frames the tag is "".
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String t = "";
		if (ste.length >= 2)
		{
			t = ste[1].getFileName() + "(" + ste[1].getLineNumber() + ")"
					+ ":" + ste[1].getMethodName();
		}
		Log.e(t, x);
	}

	public static void d(String x)
	{
		// Same tag as e, logged at debug level.
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String t = "";
		if (ste.length >= 2)
		{
			t = ste[1].getFileName() + "(" + ste[1].getLineNumber() + ")"
					+ ":" + ste[1].getMethodName();
		}
		Log.d(t, x);
	}
}
