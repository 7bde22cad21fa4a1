/*
 * Holds app-wide settings as static fields: the default home page, preference key names and server
 * addresses. Each of the four url methods reads the "select" entry from the "userInfo"
 * preferences. When that entry equals "ms", ignoring case, the method returns a fixed address;
 * otherwise it returns a string resource. One stored choice therefore switches the check, login,
 * protocol and privacy pages together.
 */
package com.evsarex.cleint.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortalia.browser.R;

public class MainInfo {
	/**
	 * Not final: HomePageSettingActivity overwrites this with the stored or user-entered home
	 * page.
	 */
	public static String homepage = "http://www.school-site.example/t/login";

	public static String key_addr = "addr";
	public static String key_user = "rawuser";
	public static String key_pass = "pass";
	public static String key_base64 = "user";
	public static String key_status = "status";

	public static String pref_user = "user";
	public static String pref_pass = "passmd5";

	/**
	 * Key of the entry the url methods below compare with "ms".
	 */
	public static String pref_select = "select";

	public static String pref_privacy = "privacy";

	public static String upgradeserver = "http://www.baidu.com/";
	public static String newurl = "http://www.app-vendor.example/app_server/public/index.php";

	public static String share_url = "http://www.app-vendor.example/m/share.php";

	public static final int status_privacy_or_protocol = 2;

	/**
	 * Returns the user-check address. A missing "select" entry reads as "", which picks the
	 * resource string; a stored "MS" or "ms" picks the fixed address.
	 */
	public static String checkurl(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		if (mSharedPreferences.getString(MainInfo.pref_select, "")
				.equalsIgnoreCase("ms")) {
			return "https://gk.school-site.example/appLogin/applogindoCheckUser.action";
		} else {
			return context.getResources().getString(R.string.url_check);
		}
	}

	/**
	 * Same choice as checkurl, applied to the login address.
	 */
	public static String loginurl(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		if (mSharedPreferences.getString(MainInfo.pref_select, "")
				.equalsIgnoreCase("ms")) {
			return "https://gk.school-site.example/appLogin/applogindoAppLogin.action";
		} else {
			return context.getResources().getString(R.string.url_login);
		}
	}

	/**
	 * Same choice, applied to the service agreement page.
	 */
	public static String protocolurl(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		if (mSharedPreferences.getString(MainInfo.pref_select, "")
				.equalsIgnoreCase("ms")) {
			return "https://gk.school-site.example/frontPage/serviceAgreement.html";
		} else {
			return context.getResources().getString(R.string.url_protocol);
		}
	}

	/**
	 * Same choice, applied to the privacy policy page.
	 */
	public static String privacyurl(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		if (mSharedPreferences.getString(MainInfo.pref_select, "")
				.equalsIgnoreCase("ms")) {
			return  "https://gk.school-site.example/frontPage/privacyPolicy.html";
		} else {
			return context.getResources().getString(R.string.url_privacy);
		}
	}
}
