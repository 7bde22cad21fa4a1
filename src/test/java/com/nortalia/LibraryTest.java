package com.nortalia;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import cn.solredor.newdida.AIDLMatchService;

import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.request.UrlBuilder;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.browser.R;
import com.nortalia.mix_future.LoginActivity;
import com.nortalia.xchat.base.BaseActivity;
import com.nortalia.xchat.utils.RequestServerUtil;
import com.nortalia.xchat.utils.T;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Exercises shared helpers outside any one screen: request signing, the AIDL proxy, the activity
 * registry in BaseActivity, error logging through T, and the HTTP helpers of RequestServerUtil
 * against a local server.
 */
public class LibraryTest extends AppCase {

	@Test
	public void md5AndSignedUrls() {
		// The two fixed digests pin both the hex format and the UTF-8 encoding of the input.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Tools.md5(""));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Tools.md5("中文"));
		// The expected signature is the md5 of login_sign followed, for each parameter in URL
		// order, by its name and the md5 of its raw value; the URL then appends it as nns_sign.
		String sign = Tools.md5(UrlBuilder.login_sign + "model" + Tools.md5("n8a") + "nns_method" + Tools.md5("get_cart_info")
				+ "user_id" + Tools.md5("42"));
		assertEquals(MainInfo.newurl + "?model=n8a&nns_method=get_cart_info&user_id=42&nns_sign=" + sign,
				UrlBuilder.N8A7_getCartInfo("42"));
		sign = Tools.md5(UrlBuilder.login_sign + "model" + Tools.md5("n8a") + "nns_method" + Tools.md5("add_old_to_cart")
				+ "user_id" + Tools.md5("7") + "house_id" + Tools.md5("1,2 中"));
		// The expected query keeps the comma in house_id but turns the space into + and
		// percent-encodes the non-ASCII characters, while the signature hashes the unencoded
		// value.
		assertEquals(MainInfo.newurl + "?model=n8a&nns_method=add_old_to_cart&user_id=7&house_id=1,2+%E4%B8%AD&nns_sign=" + sign,
				UrlBuilder.N8A5_putCart("7", "1,2 中"));
		// upgradeserver is filled from the string resource first, because the version-check URL is
		// built on it.
		MainInfo.upgradeserver = RuntimeEnvironment.getApplication().getString(R.string.upgradeserver);
		assertTrue(UrlBuilder.getN8A39_GetLastedVersion().startsWith(MainInfo.upgradeserver + "?nns_method=lasted_version&"));
	}

	@Test
	public void checkMatchCrossesTheBinder() throws Exception {
		final String[] received = new String[1];
		final AIDLMatchService.Stub service = new AIDLMatchService.Stub() {
			@Override
			public void checkMatch(String rootPath) {
				received[0] = rootPath;
			}
		};
		// A local stub passed to asInterface comes back as is, so nothing is marshalled.
		assertSame(service, AIDLMatchService.Stub.asInterface(service));
		// Wrapping the stub in a forwarding Binder makes asInterface return a proxy, so the call
		// goes through Parcel marshalling and onTransact.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				try {
					return service.transact(code, data, reply, flags);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		};
		AIDLMatchService proxy = AIDLMatchService.Stub.asInterface(remote);
		assertNotSame(service, proxy);
		proxy.checkMatch("/sdcard/books");
		assertEquals("/sdcard/books", received[0]);
		IBinder failing = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				// An exception written into the reply is rethrown by the proxy on the calling side
				// with its type and message.
				reply.writeException(new IllegalStateException("no match"));
				return true;
			}
		};
		try {
			AIDLMatchService.Stub.asInterface(failing).checkMatch("/sdcard");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("no match", e.getMessage());
		}
	}

	@Test
	public void finishEveryOpenScreen() {
		LoginActivity first = start(LoginActivity.class, new Intent());
		LoginActivity second = start(LoginActivity.class, new Intent());
		LoginActivity main = start(LoginActivity.class, new Intent());
		// Registering under the name MainActivity is what exempts this screen from
		// finishAllActivityExceptMain.
		main.activityRegister("MainActivity", main);
		BaseActivity.finishAllActivityExceptMain();
		assertTrue(first.isFinishing() && second.isFinishing());
		assertFalse(main.isFinishing());
		// A screen opened after the first sweep stays open until finishAllActivity closes
		// everything, the main screen included.
		LoginActivity third = start(LoginActivity.class, new Intent());
		assertFalse(third.isFinishing());
		BaseActivity.finishAllActivity();
		assertTrue(third.isFinishing() && main.isFinishing());
	}

	@Test
	public void errorsAreLoggedWithTheCallersPlace() {
		T.e("no reply");
		ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
		assertEquals(Log.ERROR, item.type);
		assertEquals("no reply", item.msg);
		// The log tag names the calling source file, here this test, followed by an opening
		// parenthesis.
		assertTrue(item.tag, item.tag.startsWith("LibraryTest.java("));
	}

	@Test
	public void httpHelpers() throws Exception {
		final String[] posted = new String[1];
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler records each request body and answers by path: /json with a callback wrapper
		// around an object, /file with package bytes, /missing with 404, anything else with
		// blanks, and 304 with no body whenever If-Modified-Since is sent.
		http.createContext("/", exchange -> {
			posted[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			byte[] body = (path.equals("/json") ? "callback( {\"a\":1}" : path.equals("/file") ? "new apk" : "   ")
					.getBytes(StandardCharsets.UTF_8);
			boolean notModified = exchange.getRequestHeaders().containsKey("If-Modified-Since");
			int code = path.equals("/missing") ? 404 : notModified ? 304 : 200;
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(code, code == 304 ? -1 : body.length);
			exchange.getResponseBody().write(code == 304 ? new byte[0] : body);
			exchange.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			// Only the JSON object is expected back, and the form body shows the space in the
			// value encoded as +.
			assertEquals("{\"a\":1}", RequestServerUtil.requestHttpResponse(base + "/json", Collections.singletonMap("k", "v w")));
			assertEquals("k=v+w", posted[0]);
			// A blank body and a 404 both come back as an empty string.
			assertEquals("", RequestServerUtil.requestHttpResponse(base + "/blank", Collections.<String, String>emptyMap()));
			assertEquals("", RequestServerUtil.requestHttpResponse(base + "/missing", Collections.<String, String>emptyMap()));
			// The dl folder does not exist yet, so the first download has to create it.
			File file = new File(data, "dl/app.apk");
			assertTrue(RequestServerUtil.dowloadFile(base + "/file", file.getPath()));
			assertEquals("new apk", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
			// Downloading onto an existing file still reports success and leaves its contents
			// untouched; this server answers 304 whenever the request carries If-Modified-Since.
			assertTrue(RequestServerUtil.dowloadFile(base + "/file", file.getPath()));
			assertEquals("kept", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			File byId = new File(data, "dl/byid.apk");
			// The three-argument form sends the id as the form field fileid.
			assertTrue(RequestServerUtil.dowloadFile(base + "/file", byId.getPath(), "7"));
			assertEquals("fileid=7", posted[0]);
			assertEquals("new apk", new String(Files.readAllBytes(byId.toPath()), StandardCharsets.UTF_8));
			File missing = new File(data, "dl/missing.apk");
			// A failed download reports false and leaves no file, and once the server has stopped
			// even the existing file is gone.
			assertFalse(RequestServerUtil.dowloadFile(base + "/missing", missing.getPath()));
			assertFalse(missing.exists());
			http.stop(0);
			assertFalse(RequestServerUtil.dowloadFile(base + "/file", file.getPath()));
			assertFalse(file.exists());
		} finally {
			http.stop(0);
		}
	}
}
