/*
 * Tests the login screen and the school-version choice. The main path is: fill account and
 * password, click btn_selector to agree to the terms, click btn_login, then wait for a started
 * intent to BookCityActivity. That intent must carry MainInfo.loginurl, the account and the md5 of
 * the password, and on success the same account and hash are saved in the "userInfo" preferences.
 * Other tests seed those preferences to get an automatic login. They also check intent flags and a
 * reset-password result that refill the fields, the refusal toasts, the "ms"/"hs" choice that
 * switches the server addresses, and the links that open in BookCityActivity.
 */
package com.nortalia.mix_future;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.AppCase;
import com.nortalia.browser.R;
import com.nortalia.comsg.BookCityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppCase {
	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks btn_selector before btn_login because refusals shows that logging in without agreeing
	 * is turned away with a toast.
	 */
	private Intent logIn(LoginActivity login, String account, String password) throws Exception {
		((TextView) login.findViewById(R.id.login_account)).setText(account);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_selector).performClick();
		login.findViewById(R.id.btn_login).performClick();
		return waitForStart(login);
	}

	private Intent waitForStart(final LoginActivity login) throws Exception {
		final Intent[] next = new Intent[1];
		// The lambda stores the intent it tests in the array, so the intent that ended the wait is
		// the one returned.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	private void assertForwardedToBrowser(Intent next, String account, String password) {
		assertEquals(BookCityActivity.class.getName(), next.getComponent().getClassName());
		// The login address depends on the pref_select choice, as chooseSchoolVersion shows, so it
		// is computed rather than written out.
		assertEquals(MainInfo.loginurl(app), next.getStringExtra(MainInfo.key_addr));
		assertEquals(account, next.getStringExtra(MainInfo.key_user));
		// Only the md5 of the password is forwarded, never the typed text.
		assertEquals(Tools.md5(password), next.getStringExtra(MainInfo.key_pass));
	}

	@Test
	public void launcherOpensLoginScreen() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the activity that the manifest marks as MAIN/LAUNCHER for this package.
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		LoginActivity login = start(LoginActivity.class, launcher);
		for (int id : new int[] { R.id.login_account, R.id.login_password, R.id.btn_login, R.id.btn_register, R.id.btn_selector,
				R.id.txt_privacy, R.id.txt_protocol, R.id.tv_level }) {
			assertNotNull(login.findViewById(id));
		}
		assertEquals("隐私政策", ((TextView) login.findViewById(R.id.txt_privacy)).getText().toString());
		// Agreement to the terms must not be preselected.
		assertFalse(login.findViewById(R.id.btn_selector).isSelected());
	}

	@Test
	public void goodAccountLogsInAndIsSaved() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		assertForwardedToBrowser(logIn(login, "student01", "secret01"), "student01", "secret01");
		assertTrue(login.isFinishing());
		// The saved password is the md5 hash, and the privacy flag records the agreement.
		assertEquals("student01", prefs().getString(MainInfo.pref_user, ""));
		assertEquals(Tools.md5("secret01"), prefs().getString(MainInfo.pref_pass, ""));
		assertTrue(prefs().getBoolean(MainInfo.pref_privacy, false));
	}

	@Test
	public void refusals() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.login_account)).setText("student01");
		((TextView) login.findViewById(R.id.login_password)).setText("wrong");
		// Checks run in order. The missing agreement is refused first, then a blank account, then
		// the server's rejection.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请先阅读并同意用户协议、隐私政策！", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btn_selector).performClick();
		((TextView) login.findViewById(R.id.login_account)).setText(" ");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(app.getString(R.string.str_acct_pass_null), ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.login_account)).setText("student01");
		login.findViewById(R.id.btn_login).performClick();
		// Polls the latest toast, since the check_error toast is expected only after the check
		// call returns.
		waitFor(() -> app.getString(R.string.check_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login must leave the account unsaved.
		assertFalse(prefs().contains(MainInfo.pref_user));
	}

	@Test
	public void savedAccountLogsInByItself() throws Exception {
		// These saved values must make the screen log in without any click.
		prefs().edit().putString(MainInfo.pref_user, "teacher02").putString(MainInfo.pref_pass, Tools.md5("chalk2024"))
				.putBoolean(MainInfo.pref_privacy, true).commit();
		LoginActivity login = start(LoginActivity.class, new Intent());
		// The password field shows eight asterisks, not the stored hash.
		assertEquals("********", ((TextView) login.findViewById(R.id.login_password)).getText().toString());
		// The forwarded hash equals md5 of "chalk2024", which is the stored value, so it is passed
		// on unchanged rather than hashed again.
		assertForwardedToBrowser(waitForStart(login), "teacher02", "chalk2024");
	}

	@Test
	public void flagsAndResultFillTheFields() throws Exception {
		prefs().edit().putString(MainInfo.pref_user, "teacher02").putString(MainInfo.pref_pass, Tools.md5("chalk2024"))
				.putBoolean(MainInfo.pref_privacy, true).commit();
		// With LOGIN_FLAG_FORGET, the extras fill the fields and the automatic login from the
		// saved preferences must not start.
		Intent forget = new Intent().putExtra(LoginActivity.LOGIN_FLAG, LoginActivity.LOGIN_FLAG_FORGET)
				.putExtra("account", "student01").putExtra("password", "secret01");
		LoginActivity login = start(LoginActivity.class, forget);
		assertEquals("student01", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
		assertEquals("secret01", ((TextView) login.findViewById(R.id.login_password)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The reset screen's result names the password "pwd", not "password".
		Intent result = new Intent().putExtra("account", "student01").putExtra("pwd", "secret01");
		login.findViewById(R.id.btn_resetpassword).performClick();
		// Feeds RESULT_OK back under the intent that btn_resetpassword started. The filled fields
		// must then lead straight to a login.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), LoginActivity.RESULT_OK, result);
		assertEquals("student01", ((TextView) login.findViewById(R.id.login_account)).getText().toString());
		assertForwardedToBrowser(waitForStart(login), "student01", "secret01");
	}

	@Test
	public void chooseSchoolVersion() throws Exception {
		prefs().edit().putString(MainInfo.pref_select, "ms").commit();
		LoginActivity login = start(LoginActivity.class, new Intent());
		// "ms" is shown as this level label.
		assertEquals("(初中版)", ((TextView) login.findViewById(R.id.tv_level)).getText().toString());
		login.findViewById(R.id.btn_register).performClick();
		Intent select = shadowOf(login).getNextStartedActivity();
		assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
		// Opening the choice screen clears pref_select to an empty string.
		assertEquals("", prefs().getString(MainInfo.pref_select, null));
		SelectActivity selectActivity = start(SelectActivity.class, select);
		// Started with an empty choice, SelectActivity stores "hs", finishes and returns to
		// LoginActivity. With "hs", checkurl is the url_check resource.
		assertEquals("hs", prefs().getString(MainInfo.pref_select, null));
		assertTrue(selectActivity.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(selectActivity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.url_check), MainInfo.checkurl(app));
		// Choosing "ms" switches both the check and login addresses to the other host.
		selectActivity.findViewById(R.id.btn_ms).performClick();
		assertEquals("ms", prefs().getString(MainInfo.pref_select, null));
		assertEquals("https://gk.school-site.example/appLogin/applogindoCheckUser.action", MainInfo.checkurl(app));
		assertEquals("https://gk.school-site.example/appLogin/applogindoAppLogin.action", MainInfo.loginurl(app));
	}

	@Test
	public void privacyAndProtocolOpenInBrowser() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.txt_privacy).performClick();
		Intent privacy = shadowOf(login).getNextStartedActivity();
		assertEquals(BookCityActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals(app.getString(R.string.url_privacy), privacy.getStringExtra(MainInfo.key_addr));
		// Both links open BookCityActivity with status 2.
		assertEquals(2, privacy.getIntExtra(MainInfo.key_status, -1));
		login.findViewById(R.id.txt_protocol).performClick();
		Intent protocol = shadowOf(login).getNextStartedActivity();
		assertEquals(app.getString(R.string.url_protocol), protocol.getStringExtra(MainInfo.key_addr));
		assertEquals(2, protocol.getIntExtra(MainInfo.key_status, -1));
	}
}
