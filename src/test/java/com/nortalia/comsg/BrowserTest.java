package com.nortalia.comsg;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evsarex.cleint.HomePageSettingActivity;
import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.AppCase;
import com.nortalia.browser.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests BookCityActivity as a browser: opening the start page with or without an account, the
 * address bar and its history, progress and navigation icons, the offline panel, the homepage
 * setting, the back key and swipes. The PostingWebView shadow is installed for every test so that
 * POSTs can be inspected.
 */
@Config(shadows = BrowserTest.PostingWebView.class)
public class BrowserTest extends AppCase {
	private static final String HOME = "http://www.school-site.example/t/login";
	private final Context app = RuntimeEnvironment.getApplication();

	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = new String(data);
		}
	}

	private BookCityActivity browser(Intent intent) {
		return start(BookCityActivity.class, intent.putExtra(MainInfo.key_addr, HOME));
	}

	private static PostingWebView web(BookCityActivity browser) {
		return Shadow.extract(browser.findViewById(R.id.bookcityView));
	}

	@Test
	public void loginPagePostsAccountOthersLoadPlainly() {
		// With a user and an md5 password in the intent the start page is POSTed; the fields are
		// compared as a set, so their order is not checked.
		BookCityActivity browser = browser(new Intent().putExtra(MainInfo.key_user, "student01")
				.putExtra(MainInfo.key_pass, Tools.md5("secret01")));
		assertEquals(HOME, web(browser).postedUrl);
		assertEquals(new HashSet<String>(Arrays.asList("rawuser=student01", "pass=" + Tools.md5("secret01"), "ussc=u0M9UNXtpKLg")),
				new HashSet<String>(Arrays.asList(web(browser).postedData.split("&"))));
		assertNull(web(browser).getLastLoadedUrl());
		// Without an account the same page is loaded plainly and nothing is posted.
		BookCityActivity plain = browser(new Intent());
		assertNull(web(plain).postedUrl);
		assertEquals(HOME, web(plain).getLastLoadedUrl());
	}

	@Test
	public void addressBar() throws Exception {
		BookCityActivity browser = browser(new Intent());
		EditText url = browser.findViewById(R.id.tv_url);
		assertEquals(HOME, url.getText().toString());
		url.performClick();
		url.setText("example");
		browser.findViewById(R.id.refresh).performClick();
		assertEquals("http://example.com", web(browser).getLastLoadedUrl());
		assertEquals("http://example.com", url.getText().toString());
		url.setText("news.example/today");
		// The Enter key submits the address just as the refresh button does.
		url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://news.example/today.com", web(browser).getLastLoadedUrl());
		url.setText("http://school.example/a");
		browser.findViewById(R.id.searchbtn).performClick();
		assertEquals("http://school.example/a", web(browser).getLastLoadedUrl());
		url.setText("https://school.example/b");
		browser.findViewById(R.id.searchbtn).performClick();
		assertEquals("https://school.example/b", web(browser).getLastLoadedUrl());
		browser.findViewById(R.id.deletebtn).performClick();
		assertEquals("", url.getText().toString());
		// With the bar cleared, refresh falls back to the start page.
		browser.findViewById(R.id.refresh).performClick();
		assertEquals(HOME, web(browser).getLastLoadedUrl());
		url.performClick();
		ListView history = browser.findViewById(R.id.list_view_search);
		// Tapping the bar opens the history list, which holds four entries after these loads.
		assertEquals(4, history.getAdapter().getCount());
		browser.findViewById(R.id.stop).performClick();
	}

	@Test
	public void pageFinishedSetsNavigationIconsAndHidesSplash() throws Exception {
		BookCityActivity browser = browser(new Intent());
		WebView view = browser.findViewById(R.id.bookcityView);
		// After 200 ms the splash popup is up; it is checked again at the end, one more second
		// later, to be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		ProgressBar progress = browser.findViewById(R.id.webview_progressBar);
		// Progress below 100 updates the bar and shows an XnwProgressDialog; at 100 the bar is
		// hidden and the dialog dismissed.
		web(browser).getWebChromeClient().onProgressChanged(view, 50);
		assertEquals(50, progress.getProgress());
		assertTrue(ShadowDialog.getLatestDialog() instanceof XnwProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		web(browser).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With two history entries and the current one last, finishing a page enables back and
		// disables forward; after going back the icons swap.
		web(browser).pushEntryToHistory(HOME);
		web(browser).pushEntryToHistory("http://school.example/b");
		web(browser).getWebViewClient().onPageFinished(view, HOME);
		assertEquals(R.drawable.goback, icon(browser, R.id.go_back));
		assertEquals(R.drawable.nonegoforward, icon(browser, R.id.go_forward));
		browser.findViewById(R.id.go_back).performClick();
		web(browser).getWebViewClient().onPageFinished(view, HOME);
		assertEquals(R.drawable.nonegoback, icon(browser, R.id.go_back));
		assertEquals(R.drawable.goforward, icon(browser, R.id.go_forward));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	private static int icon(BookCityActivity browser, int id) {
		// Reads which drawable resource the button's current image was made from.
		return shadowOf(((ImageButton) browser.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void networkErrorPanelReloads() {
		// Without an active network the error panel shows and nothing is loaded; tapping the panel
		// loads the start page.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BookCityActivity browser = browser(new Intent());
		View error = browser.findViewById(R.id.rl_networkerror);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertNull(web(browser).getLastLoadedUrl());
		error.performClick();
		assertEquals(HOME, web(browser).getLastLoadedUrl());
	}

	@Test
	public void historyIsSavedOnANewDeviceAndListedNextTime() throws Exception {
		// The history folder is deleted first, so the test starts as on a device that has never
		// saved any history.
		File folder = new File(Environment.getExternalStorageDirectory(), "HappyReader");
		FileUtils.deleteQuietly(folder);
		ActivityController<BookCityActivity> controller = Robolectric.buildActivity(BookCityActivity.class,
				new Intent().putExtra(MainInfo.key_addr, HOME)).setup();
		BookCityActivity browser = controller.get();
		EditText url = browser.findViewById(R.id.tv_url);
		for (String address : Arrays.asList("http://lib.example/a", "http://maths.example/ch3")) {
			url.performClick();
			url.setText(address);
			browser.findViewById(R.id.refresh).performClick();
		}
		// Pausing and stopping the screen writes history.txt, newest address first.
		controller.pause().stop();
		assertEquals(Arrays.asList("http://maths.example/ch3", "http://lib.example/a"),
				FileUtils.readLines(new File(folder, "history.txt"), "UTF-8"));
		// A fresh screen reads that file and lists the addresses in the same order.
		BookCityActivity next = browser(new Intent());
		next.findViewById(R.id.tv_url).performClick();
		ListView list = next.findViewById(R.id.list_view_search);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://maths.example/ch3", list.getAdapter().getItem(0));
		assertEquals("http://lib.example/a", list.getAdapter().getItem(1));
	}

	@Test
	public void homepageIsSetAndLoadedOnReturn() throws Exception {
		BookCityActivity browser = browser(new Intent());
		// The homepage button starts the setting screen; the test replays that intent to open it
		// three times.
		browser.findViewById(R.id.homepage).performClick();
		Intent request = shadowOf(browser).getNextStartedActivity();
		HomePageSettingActivity setting = start(HomePageSettingActivity.class, request);
		EditText page = setting.findViewById(R.id.old_password_edit);
		assertEquals(MainInfo.homepage, page.getText().toString());
		page.setText("http://mine.example");
		// Leaving by the top back button or by the back key saves nothing, so no homepage key is
		// stored.
		setting.findViewById(R.id.top_view_back).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(app.getSharedPreferences("userInfo", 0).contains("homepage"));
		setting = start(HomePageSettingActivity.class, request);
		assertTrue(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(setting.isFinishing());
		setting = start(HomePageSettingActivity.class, request);
		((EditText) setting.findViewById(R.id.old_password_edit)).setText("http://mine.example");
		// Commit stores the new address, and when the browser receives the result, with code 0
		// here, it loads that address; a later setting screen shows it as well.
		setting.findViewById(R.id.commit_btn).performClick();
		assertTrue(setting.isFinishing());
		shadowOf(browser).receiveResult(request, 0, null);
		assertEquals("http://mine.example", web(browser).getLastLoadedUrl());
		assertEquals("http://mine.example", start(HomePageSettingActivity.class, request).<EditText>findViewById(R.id.old_password_edit).getText().toString());
	}

	@Test
	public void backKey() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		BookCityActivity browser = browser(new Intent());
		web(browser).pushEntryToHistory(HOME);
		web(browser).pushEntryToHistory("http://school.example/b");
		// With history to go back through, back calls goBack once and keeps the screen open.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web(browser).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		browser = browser(new Intent());
		// With no history, the first press only shows the exit toast.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());
		// With key_status 2 the back key finishes the screen at once.
		BookCityActivity privacy = browser(new Intent().putExtra(MainInfo.key_status, 2));
		privacy.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(privacy.isFinishing());
	}

	@Test
	public void horizontalSwipeFlipsPage() {
		BookCityActivity browser = browser(new Intent());
		WebView view = browser.findViewById(R.id.bookcityView);
		// 400 to 100 is a 300 px move left against a 10 px vertical drift, so onFlipLeft is called
		// in the page; 100 to 150 moves only 50 px, below the 100 px threshold, so the last load
		// stays HOME.
		swipe(view, 400, 100);
		assertEquals("javascript:onFlipLeft()", web(browser).getLastLoadedUrl());
		swipe(view, 100, 400);
		assertEquals("javascript:onFlipRight()", web(browser).getLastLoadedUrl());
		view.loadUrl(HOME);
		swipe(view, 100, 150);
		assertEquals(HOME, web(browser).getLastLoadedUrl());
	}

	private static void swipe(View view, float fromX, float toX) {
		// The press is at y 200 and the release at y 210, so every swipe has the same 10 px
		// vertical drift.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 210, 0));
	}
}
