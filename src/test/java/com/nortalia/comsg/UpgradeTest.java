/*
 * Tests the upgrade prompt of BookCityActivity opened on the homepage address. Each test calls
 * serveVersion with different arguments, opens the activity and checks the latest AlertDialog. The
 * first two tests wait for that dialog through offered(). The third must show that no dialog
 * appears, so it first joins SystemUtil's threads and drains the main looper, then checks.
 */
package com.nortalia.comsg;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.SystemUtil;
import com.nortalia.AppCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppCase {
	private BookCityActivity open() {
		return start(BookCityActivity.class, new Intent().putExtra(MainInfo.key_addr, MainInfo.homepage));
	}

	/**
	 * Reads the latest dialog again after the wait rather than keeping the value seen inside the
	 * lambda.
	 */
	private static AlertDialog offered() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The forced test expects this button to be not visible, so visibility is what separates a
	 * prompt that can be put off from a forced one.
	 */
	private static boolean hasNegative(AlertDialog dialog) {
		return dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		serveVersion(2, "1");
		BookCityActivity activity = open();
		AlertDialog dialog = offered();
		assertEquals("v2", shadowOf(dialog).getMessage().toString());
		assertTrue(hasNegative(dialog));
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		// The lambda stores the intent it tests in the array, so the intent that ended the wait is
		// the one checked below.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/update.apk");
		// The downloaded file must be byte-for-byte the apk under stubs/data/apk, read relative to
		// the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/browser.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		assertEquals(Uri.fromFile(apk), next[0].getData());
	}

	@Test
	public void forcedVersionCannotBePutOff() throws Exception {
		// Only the arguments differ from the first test, yet the dialog must lose its negative
		// button and must not be cancelable.
		serveVersion(3, "2");
		open();
		AlertDialog dialog = offered();
		assertEquals("v3", shadowOf(dialog).getMessage().toString());
		assertFalse(hasNegative(dialog));
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		serveVersion(1, "1");
		open();
		// the check runs on SystemUtil's own thread: join it, then run what it posted
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The name prefix matches Thread subclasses declared inside SystemUtil, such as
			// SystemUtil$1. A plain Thread running a SystemUtil Runnable would not match. Each
			// join waits at most 10 s.
			if (t.getClass().getName().startsWith(SystemUtil.class.getName())) {
				t.join(10000);
			}
		}
		// Runs whatever the joined thread posted to the main thread, so any dialog would already
		// exist when the null check runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
