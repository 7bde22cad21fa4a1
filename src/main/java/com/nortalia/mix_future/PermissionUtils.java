/*
 * Splits a set of runtime permissions into granted and not granted and reports one of three
 * outcomes through PermissionCheckCallBack; requesting is a separate call.
 */
package com.nortalia.mix_future;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限的检查与申请
 */
public class PermissionUtils {

	public interface PermissionCheckCallBack {
		// 权限都已授予
		void onHasPermission();

		// 有权限被拒绝过，系统建议向用户解释
		void onUserHasAlreadyTurnedDown(String... permission);

		// 有权限未授予，且无需解释（首次申请或已选不再询问）
		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}

	public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		// All granted, including an empty array, goes straight to onHasPermission.
		if (denied.isEmpty()) {
			callBack.onHasPermission();
			return;
		}
		String[] deniedPermissions = denied.toArray(new String[denied.size()]);
		boolean explain = false;
		// Only an Activity can be asked for a rationale, so any other context always lands in
		// onUserHasAlreadyTurnedDownAndDontAsk; one permission needing a rationale is enough to
		// pick onUserHasAlreadyTurnedDown for the whole denied list.
		if (context instanceof Activity) {
			for (String permission : deniedPermissions) {
				explain |= ((Activity) context).shouldShowRequestPermissionRationale(permission);
			}
		}
		if (explain) {
			callBack.onUserHasAlreadyTurnedDown(deniedPermissions);
		} else {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedPermissions);
		}
	}

	public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
