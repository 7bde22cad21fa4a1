/*
 * Tests the nine-point pattern screens end to end. fromPage opens BookCityActivity and calls
 * setup_9 or verify_9 on the WebView's "myObj" interface. It returns the for-result intent that
 * call started, and the test starts LocusSetActivity or LocusUnlockActivity from it. Strokes are
 * drawn with draw. The finished activity's result is then fed back to bookCity, and the javascript
 * URL its WebView loads is checked. fromPage must run first in each test because it sets the
 * bookCity field. The pattern, account and password are expected in the "data" preferences.
 */
package com.nortalia.locus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.AppCase;
import com.nortalia.browser.R;
import com.nortalia.comsg.BookCityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LocusTest extends AppCase {
	private BookCityActivity bookCity;

	/**
	 * set chooses between setup_9 with a fixed account and password, and verify_9. The returned
	 * value is the next startActivityForResult record of bookCity.
	 */
	private ShadowActivity.IntentForResult fromPage(boolean set) {
		bookCity = start(BookCityActivity.class,
				new Intent().putExtra(MainInfo.key_addr, "http://www.school-site.example/t/login"));
		BookCityActivity.JavaScriptObject page = (BookCityActivity.JavaScriptObject) shadowOf(
				(WebView) bookCity.findViewById(R.id.bookcityView)).getJavascriptInterface("myObj");
		if (set) {
			// These two values are the ones later expected under "account" and "password", and in
			// onVerifyJiugongge's arguments.
			page.setup_9("stu01", "pw01");
		} else {
			page.verify_9();
		}
		return shadowOf(bookCity).getNextStartedActivityForResult();
	}

	// one stroke: DOWN on the first point, MOVE over the rest, UP
	private static void draw(Activity a, int... points) {
		View v = a.findViewById(R.id.locusview);
		// Points are computed from the view size. An unlaid-out view (width 0) would put every
		// point at (0,0), so the view is laid out at 600x900 once.
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 600, 900);
		}
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < points.length; i++) {
			// Point p sits at the centre of cell (column p%3, row p/3). With 600x900, point 4
			// gives x=600*3/6=300 and y=900*3/6=450. Point 8 gives x=500 and y=750.
			x = v.getWidth() * (points[i] % 3 * 2 + 1) / 6f;
			y = v.getHeight() * (points[i] / 3 * 2 + 1) / 6f;
			// Every event shares the same time t. The first point is a DOWN and the rest are
			// MOVEs.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The UP lands on the last point. With no points, x and y stay 0 and only an UP is sent.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static SharedPreferences data() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void setSamePatternTwiceSavesAndTellsPage() throws Exception {
		ShadowActivity.IntentForResult next = fromPage(true);
		assertEquals(Tools.request_setting_jiugongge, next.requestCode);
		LocusSetActivity set = start(LocusSetActivity.class, next.intent);
		assertEquals("请设置密码", title(set));
		// passing a joined point again adds nothing
		draw(set, 0, 1, 0, 4, 8);
		// The first stroke 0,1,0,4,8 must count as 0,1,4,8, or the second stroke below would not
		// match it.
		assertEquals("请再设置一次密码", title(set));
		assertNull(data().getString("jiugongge", null));
		draw(set, 0, 1, 4, 8);
		// The pattern is saved as its point indices in stroke order, as one string.
		assertEquals("0148", data().getString("jiugongge", null));
		assertEquals("stu01", data().getString("account", null));
		assertEquals("pw01", data().getString("password", null));
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码设置成功！", shadowOf(ok).getMessage().toString());
		// The negative button of the success dialog is what closes the screen. Idling lets posted
		// work run before isFinishing is checked.
		ok.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		assertEquals(Tools.result_setting_jiugongge, shadowOf(set).getResultCode());
		// Returns the set screen's result to bookCity under the original request, which must make
		// the page's callback load.
		shadowOf(bookCity).receiveResult(next.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("javascript:onSetJiugongge()",
				shadowOf((WebView) bookCity.findViewById(R.id.bookcityView)).getLastLoadedUrl());
	}

	@Test
	public void differentPatternsStartOverAndBackLeaves() throws Exception {
		LocusSetActivity set = start(LocusSetActivity.class, fromPage(true).intent);
		draw(set, 0, 1, 2);
		// The same three points in reverse order must count as a different pattern.
		draw(set, 2, 1, 0);
		assertEquals("密码与上次输入不相同，请重新设置！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("请设置密码", title(set));
		assertNull(data().getString("jiugongge", null));
		// started over: the next stroke is a first one again
		draw(set, 2, 1, 0);
		assertEquals("请再设置一次密码", title(set));
		assertFalse(set.isFinishing());
		// Back closes the set screen even after a first stroke; nothing is saved.
		set.findViewById(R.id.btn_back).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void unlockWithSavedPatternHandsAccountToPage() throws Exception {
		// commit writes at once, so the unlock screen started below reads these values.
		data().edit().putString("jiugongge", "3456").putString("account", "stu01").putString("password", "pw01").commit();
		ShadowActivity.IntentForResult next = fromPage(false);
		assertEquals(Tools.request_verify_jiugongge, next.requestCode);
		LocusUnlockActivity unlock = start(LocusUnlockActivity.class, next.intent);
		assertFalse(unlock.isFinishing());
		// A prefix of the saved "3456" must only raise a toast (its text is not checked) and keep
		// the screen open.
		draw(unlock, 3, 4, 5);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(unlock.isFinishing());
		draw(unlock, 3, 4, 5, 6);
		assertTrue(unlock.isFinishing());
		assertEquals(Tools.result_verify_jiugongge, shadowOf(unlock).getResultCode());
		shadowOf(bookCity).receiveResult(next.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
		assertEquals("javascript:onVerifyJiugongge('stu01','pw01')",
				shadowOf((WebView) bookCity.findViewById(R.id.bookcityView)).getLastLoadedUrl());
	}

	@Test
	public void unlockWithoutSavedPatternCloses() throws Exception {
		// Robolectric gives each test a fresh application, so no pattern is saved here. The screen
		// must toast and finish straight away.
		LocusUnlockActivity unlock = start(LocusUnlockActivity.class, fromPage(false).intent);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(unlock.isFinishing());
	}
}
