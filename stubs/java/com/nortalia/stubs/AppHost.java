package com.nortalia.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortalia.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in host: the Android device, which can't be had here. Robolectric runs the app in this JVM.
 * README's start command runs it (mvn test -Dtest=AppHost): it starts the stand-in school server, opens
 * the activity that the manifest's MAIN/LAUNCHER intent resolves to and prints what its screen shows.
 * With -Dapp.account and -Dapp.password it also agrees to the terms, logs in and prints the screen that
 * the app opens next with what it was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		SchoolServer server = new SchoolServer(new File("stubs/data"), new File("target/uploads"), 0);
		server.useAsProxy();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
			Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
			System.out.println("== " + start.getName());
			print(activity.getWindow().getDecorView());
			String account = System.getProperty("app.account");
			if (account != null) {
				((TextView) activity.findViewById(R.id.login_account)).setText(account);
				((TextView) activity.findViewById(R.id.login_password)).setText(System.getProperty("app.password"));
				activity.findViewById(R.id.btn_selector).performClick();
				activity.findViewById(R.id.btn_login).performClick();
				Intent next = null;
				for (int i = 0; i < 100 && next == null; i++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(activity).getNextStartedActivity();
				}
				if (next == null) {
					print(activity.getWindow().getDecorView());
				} else {
					System.out.println("== " + next.getComponent().getClassName() + " " + next.getExtras());
				}
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + " " + name + ": "
					+ ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (!name.isEmpty()) {
			System.out.println(view.getClass().getSimpleName() + " " + name);
		}
	}
}
