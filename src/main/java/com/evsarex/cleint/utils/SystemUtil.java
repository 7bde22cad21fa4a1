/*
 * Asks an upgrade server for the latest version and, when it is newer, offers it in a dialog,
 * downloads the package and hands it to the package installer. The constructor stores the activity
 * in a static field, so it must run before getLastedVersion, and any later construction replaces
 * that activity for every caller. The version query and the download each run on a thread of their
 * own; only the dialog is built on the UI thread through runOnUiThread.
 */
package com.evsarex.cleint.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evsarex.cleint.model.N8A39_GetLastedVersion;
import com.evsarex.cleint.request.UrlBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nortalia.xchat.utils.RequestServerUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 自动升级：向升级服务器查询最新版本，有新版本时提示下载并交给安装程序
 */
public class SystemUtil {
	private static Activity mActivity;

	public SystemUtil(Activity activity) {
		mActivity = activity;
	}

	public static void getLastedVersion(final int version) {
		// Captured once, so the background thread keeps using the activity that was current when
		// the check began.
		final Activity activity = mActivity;
		new Thread() {
			public void run() {
				String json = RequestServerUtil.requestHttpResponse(UrlBuilder.getN8A39_GetLastedVersion(),
						new HashMap<String, String>());
				N8A39_GetLastedVersion lasted = null;
				try {
					lasted = new Gson().fromJson(json, N8A39_GetLastedVersion.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				// Gives up silently on a failed parse, a missing data block, or a server version
				// not above the running one; e.g. running 3 against server 3 shows nothing.
				if (lasted == null || lasted.data == null || lasted.data.version <= version) {
					return;
				}
				final N8A39_GetLastedVersion.Data data = lasted.data;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showUpgradeDialog(activity, data, version);
					}
				});
			}
		}.start();
	}

	private static void showUpgradeDialog(final Activity activity, final N8A39_GetLastedVersion.Data data, int version) {
		boolean force = false;
		// Forced when the running version is below force_version, e.g. running 3 with
		// force_version "5"; a missing or non-numeric value lands in the catch and leaves the
		// upgrade optional.
		try {
			force = version < Integer.parseInt(data.force_version.trim());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("发现新版本");
		builder.setMessage(data.version_name);
		builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(activity, data.download_url);
			}
		});
		// A forced upgrade gets no dismiss button and cannot be cancelled with back or an outside
		// touch.
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.setCancelable(!force);
		builder.create().show();
	}

	private static void download(final Activity activity, final String downloadUrl) {
		final File apk = new File(Environment.getExternalStorageDirectory(), "download/update.apk");
		new Thread() {
			public void run() {
				// The installer is opened only when the download reports success; a failure ends
				// silently.
				if (RequestServerUtil.dowloadFile(downloadUrl, apk.getAbsolutePath())) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}
		}.start();
	}
}
