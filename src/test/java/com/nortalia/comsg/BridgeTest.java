package com.nortalia.comsg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.AppCase;
import com.nortalia.browser.R;
import com.nortalia.mix_future.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the JavaScript bridge that BookCityActivity registers on its WebView: logout, toasts,
 * calls and texts, back-key handling, and picking or shooting a photo that is uploaded to the
 * school server and reported back to the page.
 */
public class BridgeTest extends AppCase {
	/**
	 * These bytes are written as the photo and compared with what reaches the upload folder.
	 */
	private final byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff, 26, 10 };
	private File photo;

	@Before
	public void mediaStore() throws Exception {
		photo = new File(data, "photo.png");
		Files.write(photo.toPath(), image);
		// Answers content queries under the media authority with one row whose DATA column is the
		// temp photo, so any image URI the screen resolves leads to that file; inserts return the
		// given URI with 7 appended.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { photo.getPath() });
				return c;
			}

			public Uri insert(Uri u, ContentValues v) {
				return Uri.withAppendedPath(u, "7");
			}

			public String getType(Uri u) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
	}

	private static BookCityActivity open() {
		return start(BookCityActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookCityActivity.class)
				.putExtra(MainInfo.key_addr, "http://www.school-site.example/t/login"));
	}

	private static BookCityActivity.JavaScriptObject page(Activity a) {
		// The bridge object is looked up under the name myObj that it is registered with.
		return (BookCityActivity.JavaScriptObject) shadowOf((WebView) a.findViewById(R.id.bookcityView))
				.getJavascriptInterface("myObj");
	}

	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.bookcityView)).getLastLoadedUrl();
	}

	/** Calls the bridge as the WebView does, from a thread of its own, then runs what it hands to the screen. */
	private static void fromPage(Runnable call) throws Exception {
		// get blocks until the call ends and rethrows anything it threw; idling the main looper
		// then runs whatever the bridge posted to the UI thread.
		FutureTask<Void> task = new FutureTask<Void>(call, null);
		new Thread(task).start();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PopupWindow menu() {
		// The latest popup window of the application, which is the photo menu once chooseImage has
		// run.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void pageMethodsAreJavascriptInterfaces() {
		for (String name : "logout close fun1 toastWith dial sms iwantbackspace iignorebackspace chooseImage setup_9 verify_9"
				.split(" ")) {
			boolean found = false;
			for (Method m : BookCityActivity.JavaScriptObject.class.getMethods()) {
				// Each method must exist and carry @JavascriptInterface, since WebView exposes
				// only annotated methods to page scripts.
				found |= m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class);
			}
			assertTrue(name, found);
		}
	}

	@Test
	public void logoutClearsAccountAndOpensLogin() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefs.edit().putString(MainInfo.pref_user, "u").putString(MainInfo.pref_pass, "p").commit();
		BookCityActivity a = open();
		page(a).logout();
		// Logout overwrites the stored account with empty strings rather than removing the keys.
		assertEquals("", prefs.getString(MainInfo.pref_user, null));
		assertEquals("", prefs.getString(MainInfo.pref_pass, null));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageToastsDialsTextsAndCloses() throws Exception {
		BookCityActivity a = open();
		// The toast is raised from a background thread, as a page call would be, so it has to
		// reach the UI thread before the assertion.
		fromPage(() -> page(a).toastWith("hello"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// dial and sms are called directly and checked through the intents they start.
		page(a).dial("10086");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		page(a).sms("10010", "hi");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:10010", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));
		assertFalse(a.isFinishing());
		// close and fun1 both finish the screen they belong to.
		page(a).close();
		assertTrue(a.isFinishing());
		BookCityActivity b = open();
		page(b).fun1();
		assertTrue(b.isFinishing());
	}

	@Test
	public void pageDecidesWhatBackDoes() throws Exception {
		BookCityActivity a = open();
		// With the page claiming the back key, a press is consumed and forwarded as a call to the
		// page's onbackspace function, and no exit toast appears.
		page(a).iwantbackspace(1);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:onbackspace()", loaded(a));
		assertNull(ShadowToast.getTextOfLatestToast());
		// first press only: a second one within 2 s calls System.exit
		fromPage(() -> page(a).iignorebackspace());
		assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void chosenPhotosAreUploadedAndHandedToPage() throws Exception {
		// the one shared menu must answer the screen that opened it last
		BookCityActivity first = open();
		// The first screen's menu is cancelled before the second screen opens its own.
		fromPage(() -> page(first).chooseImage("pic0"));
		menu().getContentView().findViewById(R.id.rl_cancel).performClick();
		assertFalse(menu().isShowing());
		final BookCityActivity a = open();
		fromPage(() -> page(a).chooseImage("pic1"));
		assertSame(a, menu().getContentView().getContext());
		// No permission is granted in this test, so chooseImage asks for storage and camera and
		// still shows the menu.
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(
				Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
		assertTrue(menu().isShowing());
		menu().getContentView().findViewById(R.id.rl_gallery).performClick();
		assertFalse(menu().isShowing());
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The returned content URI is resolved through the provider registered above, so the
		// upload sends the temp photo.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		String prefix = "javascript:onimage(1,'pic1','http://upload.example:8080/uploadImg/files/";
		// The upload runs in the background, so the test polls until the page receives onimage
		// with 1 for the gallery, the caller's tag and the uploaded file's URL; String.valueOf
		// covers the moments before anything is loaded.
		waitFor(() -> String.valueOf(loaded(a)).startsWith(prefix));
		// The file name is what lies between the prefix and the closing quote and parenthesis,
		// e.g. ".../files/a.png')" gives a.png.
		String name = loaded(a).substring(prefix.length(), loaded(a).length() - 2);
		assertArrayEquals(image, Files.readAllBytes(new File(data, "uploads/" + name).toPath()));

		fromPage(() -> page(a).chooseImage("pic1"));
		menu().getContentView().findViewById(R.id.rl_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Tools.request_camera, camera.requestCode);
		// The camera result carries no data intent, yet the upload still sends the photo bytes,
		// and onimage reports 0 instead of 1.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String prefix0 = "javascript:onimage(0,'pic1','http://upload.example:8080/uploadImg/files/";
		waitFor(() -> String.valueOf(loaded(a)).startsWith(prefix0));
		name = loaded(a).substring(prefix0.length(), loaded(a).length() - 2);
		assertArrayEquals(image, Files.readAllBytes(new File(data, "uploads/" + name).toPath()));
	}

	@Test
	public void permissionsAreAskedOnlyWhenMissing() throws Exception {
		BookCityActivity a = open();
		// Marking CAMERA as needing a rationale makes chooseImage show an explanation dialog
		// instead of requesting at once; the request only follows its positive button.
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		fromPage(() -> page(a).chooseImage("pic1"));
		assertNull(shadowOf(a).getLastRequestedPermission());
		AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("申请权限", shadowOf(explain).getTitle());
		explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
		BookCityActivity b = open();
		// With both permissions already granted, no request is made and the menu opens directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		fromPage(() -> page(b).chooseImage("pic1"));
		assertNull(shadowOf(b).getLastRequestedPermission());
		assertTrue(menu().isShowing());
		menu().dismiss();
	}

	@Test
	public void failedUploadIsReported() throws Exception {
		BookCityActivity a = open();
		// chooseImage is called on the test thread here, without fromPage.
		page(a).chooseImage("pic1");
		// The OK row also closes the menu.
		menu().getContentView().findViewById(R.id.rl_ok).performClick();
		assertFalse(menu().isShowing());
		page(a).chooseImage("pic1");
		menu().getContentView().findViewById(R.id.rl_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Tools.request_photo, pick.requestCode);
		// Stopping the server before the pick result arrives makes the upload fail, which must
		// show an error dialog and create no uploads folder.
		server.stop();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("上传图片失败，怀疑是没有权限！", shadowOf(dialog).getTitle());
		assertFalse(new File(data, "uploads").exists());
	}
}
