package com.nortalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nortalia.stubs.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test with the stand-in school server reached through the JVM's proxy setting. Its data
 * folder is a copy of stubs/data whose newest version is the running one, so no upgrade is offered
 * unless a test serves another with serveVersion.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected SchoolServer server;
	protected File data;

	@Before
	public void startServer() throws Exception {
		data = Files.createTempDirectory("school").toFile();
		new File(data, "apk").mkdir();
		Files.copy(new File("stubs/data/accounts.txt").toPath(), new File(data, "accounts.txt").toPath());
		Files.copy(new File("stubs/data/apk/browser.apk").toPath(), new File(data, "apk/browser.apk").toPath());
		serveVersion(1, "1");
		server = new SchoolServer(data, new File(data, "uploads"), 0);
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void serveVersion(int version, String forceVersion) throws Exception {
		Files.write(new File(data, "version.properties").toPath(), ("version=" + version + "\nversion_name=v" + version
				+ "\nforce_version=" + forceVersion + "\napk=browser.apk\n").getBytes("UTF-8"));
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Runs the main looper until done answers true, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
