/*
 * Base activity that keeps a static registry of every live activity built on it, so they can be
 * finished together. onCreate adds each instance and onDestroy removes it. An activity whose
 * simple class name is MainActivity is also held as the main one, and registering a new one
 * finishes the previous one. finishAllActivity finishes everything, while
 * finishAllActivityExceptMain sets the main activity aside, finishes the rest one by one, then
 * puts it back.
 */
package com.nortalia.xchat.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Iterator;

public class BaseActivity extends Activity
{
	/**
	 * Last registered MainActivity; null when none is registered or after finishAllActivity.
	 */
	static private Activity mMain = null;
	/**
	 * Shared by all instances; being a set, registering the same activity twice keeps one entry
	 * and makes add return false.
	 */
	static private HashSet<Activity> mActivity = new HashSet<Activity>();
	private WebView wv_oauth;

	protected void execFunction(String funname)
	{

	}

	public static void execFunction(Activity activity, String funname)
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activityRegister(this);
	}

	protected void onBackKeyDown()
	{
		finish();
	}

	protected void onAction()
	{
	}

	protected void onSearch()
	{
	}

	protected void AddIntentData(Intent it)
	{
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		activityRemove(this);
	}

	public void activityRegister(Activity ac)
	{
		activityRegister(ac.getClass().getSimpleName(), ac);
	}

	public void activityRegister(String aName, Activity ac)
	{
		// Keeps a single MainActivity: a newer one finishes the older one before taking its place.
		if (aName.equals("MainActivity"))
		{
			if (null != mMain)
			{
				mMain.finish();
			}
			mMain = ac;
		}

		boolean r = mActivity.add(ac);
		Log.d("lava-ac", "registered activity: " + aName + " " + r);
	}

	public void activityRemove(Activity ac)
	{
		activityRemove(ac.getClass().getSimpleName(), ac);
	}

	public void activityRemove(String aName, Activity ac)
	{
		if (aName.equals("MainActivity"))
		{
			// Only the current main is cleared, so when an older MainActivity is destroyed after
			// its replacement registered, the newer one stays.
			if (ac == mMain)
			{
				mMain = null;
			}
		}
		boolean r = mActivity.remove(ac);
		Log.d("lava-ac", "remove activity: " + aName + " " + r);
	}

	public static void finishAllActivity()
	{
		Iterator<Activity> iterator = mActivity.iterator();
		while (iterator.hasNext())
		{
			Activity ac = iterator.next();
			ac.finish();
			Log.w("lava-ac", "to finish " + ac);
			Log.w("finishAllActivity", ac.getClass().getSimpleName());
			Log.w("finishAllActivity", ac.toString());
		}
		// Cleared here because each finish only schedules onDestroy; the later activityRemove
		// calls then find nothing and log false.
		mActivity.clear();
		mMain = null;
	}

	public static void finishAllActivityExceptMain()
	{
		// Taken out first so the loop below never finishes it; remove(null) is harmless when there
		// is no main.
		mActivity.remove(mMain);
		while (finishOneActivity())
			;
		if (null != mMain)
		{
			mActivity.add(mMain);
		}
	}

	/**
	 * Uses a fresh iterator on each call and removes the finished activity, returning false once
	 * the set is empty.
	 */
	protected static Boolean finishOneActivity()
	{
		Iterator<Activity> iterator = mActivity.iterator();
		if (iterator.hasNext())
		{
			Activity ac = iterator.next();
			ac.finish();
			mActivity.remove(ac);
			return true;
		}
		return false;
	}
}
