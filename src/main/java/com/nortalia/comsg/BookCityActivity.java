/*
 * Hosts a full-screen WebView that loads a start address passed by intent, with an address bar, a
 * toolbar, a typed-URL history and a JavaScript bridge. onCreate reads the intent extras and
 * restores a saved cookie string into CookieManager before the first load. It then shows a splash
 * popup through mHandler. WebViewClientBase and WebChromeClientBase drive the progress bar, the
 * progress dialog and the toolbar reset, and they persist cookies. Page scripts call
 * JavaScriptObject to set the back-key mode held in webpagereturn, to start the pattern-lock
 * screens, or to pick an image. Those results return through onActivityResult, which either calls
 * page JavaScript or uploads the photo. The upload runs on a worker thread in uploadFile, and
 * handler reports the outcome back to the page. The history list in items is merged from a file in
 * onStart and appended to it in onStop.
 */
package com.nortalia.comsg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsarex.cleint.HomePageSettingActivity;
import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.SystemUtil;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.browser.R;
import com.nortalia.locus.LocusSetActivity;
import com.nortalia.locus.LocusUnlockActivity;
import com.nortalia.mix_future.LoginActivity;
import com.nortalia.mix_future.MenuPopupWindow;
import com.nortalia.mix_future.PermissionUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityActivity extends Activity implements View.OnClickListener {
	/**
	 * Upper bound on tasks passed to getRunningTasks by the one-argument getRunningTask overload.
	 */
	public static final int DEFAULT_TASK_NUM = 100;
	/**
	 * Message code handled by mHandler; onCreate sends it 200 ms after starting the first load so
	 * the splash popup appears.
	 */
	private static final int SHOWWINDOW = 1;
	private static String adUrl = "http://www.qq.com";
	/**
	 * History of typed addresses, newest first. onStart fills it from the history file, and onStop
	 * strips entries already stored there before appending the rest.
	 */
	ArrayList<HashMap<String, String>> itemList;
	private Bitmap adImage;
	private File file;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Target array for toArray in showHistoryRecord and the data behind its adapter; reassigned on
	 * each call.
	 */
	private String[] itemArray = {};

	/**
	 * History file name, resolved under a fixed folder of external storage by createFileByName and
	 * fileIsExists.
	 */
	private final String fileName = "history.txt";
	/**
	 * While true, the scroll listener returns at once, so scrolling never hides the address bar;
	 * no statement in this class sets it false.
	 */
	private boolean always_show_address = true;
	private ListView lv;
	/**
	 * Version number handed to SystemUtil.getLastedVersion in onCreate and again after the first
	 * finished page.
	 */
	private final int version = 1;
	private final boolean diplaypopup = true;
	private final boolean showprogress = true;
	/**
	 * Lets onPageFinished run the version check only once; it is cleared on the first finished
	 * page.
	 */
	private boolean checkupgrade = true;
	/**
	 * Written on the AsyncTask background thread by getResponseStateCode and read afterwards in
	 * onPostExecute on the main thread.
	 */
	private int RESPONSE_CODE = 0;
	ArrayAdapter<String> adapter;
	private int mClickCount = 0;
	private int countOfShowAd = 0;
	private Timer timer;
	private SharedPreferences mSharedPreferences;

	private XnwProgressDialog xnwDialog = null;
	/**
	 * Back-key mode read by onKeyDown: 0 walks WebView history and then the exit prompt, 2 goes
	 * straight to the exit prompt, and any other value hands the key to the page's onbackspace().
	 * onPageStarted resets it to 0.
	 */
	private int webpagereturn = 0;
	private ProgressBar mProgressBar;
	private EditText tv_url;
	private ImageView ivLogo;
	/**
	 * Both visibility constants are GONE, so tapping the address bar hides the toolbar buttons and
	 * the history list instead of showing them.
	 */
	private final int ListView_VISIBLE = View.GONE;
	private final int SOME_BUTTON_VISIBLE = View.GONE;
	/**
	 * Taken from intent extras. url is the start page and the fallback for an empty address bar;
	 * onActivityResult replaces it with the saved homepage.
	 */
	String url, account, password;
	/**
	 * Stays -1 when the extra is missing; onBackKeyDown compares it with
	 * MainInfo.status_privacy_or_protocol to close on the first back press.
	 */
	int status = -1;
	/**
	 * Storage and camera permissions requested by chooseImage before the photo menu opens.
	 */
	private final String[] REQUEST_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };
	private final String[] CAMERA_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA, };
	private final String[] EXTERNAL_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };
	/**
	 * Cookie string shared by the "cook" preference, synCookies and shouldOverrideUrlLoading.
	 */
	String cookies;
	private WebViewClientBase mWebViewClientBase = new WebViewClientBase();
	private WebChromeClientBase mWebChromeClientBase = new WebChromeClientBase();

	/**
	 * Receives the upload outcome from the upload thread. what == 1 shows the failure dialog; any
	 * other value, 0 after a parsed reply, reports the image to the page.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null && msg.what == 1) {
				AlertDialog.Builder ad = new AlertDialog.Builder(BookCityActivity.this);
				ad.setTitle("上传图片失败，怀疑是没有权限！");
				ad.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				ad.create().show();
			} else {
				// handler is created with the activity on the main thread, so this Runnable runs
				// at once on that thread.
				runOnUiThread(new Runnable() {
					public void run() {

						WebView photoView = findViewById(R.id.bookcityView);
						// Example: imagetype 0, inputid "pic1" and imgUrl "u" give
						// javascript:onimage(0,'pic1','u'). imgUrl keeps its previous value, or
						// null, when the reply had no imgUrl key.
						String s = "javascript:onimage(" + imagetype + ",'" + inputid + "','" + imgUrl + "')";
						photoView.loadUrl(s);
					}
				});
			}
		}
	};
	/**
	 * Endpoint that uploadFile posts the multipart image to.
	 */
	private final String remoteUrl = "http://upload.example:8080/uploadImg/uploadImgdoAppUpload.action";
	/**
	 * Set by the upload thread from the JSON reply and read when handler calls onimage.
	 */
	private String imgUrl = null;
	/**
	 * Recorded by takephoto before the camera opens, or queried from the gallery result, then
	 * passed to uploadPicture.
	 */
	private String photoPath = null;
	/**
	 * Element id from the page's chooseImage call; sent as the imgParameter form field and echoed
	 * back to onimage.
	 */
	private String inputid = null;
	/**
	 * 0 for camera and 1 for gallery; onClick sets it before starting the picker, and onimage
	 * receives it.
	 */
	private int imagetype = -1;
	/**
	 * Time of the back press that showed the exit toast; a second press within 2000 ms exits.
	 */
	private long mExitTime = 0;
	/**
	 * Splash popup; it is non-null only between popupwindow_show and the delayed dismissal in
	 * popupwindow_hide.
	 */
	private PopupWindow pop = null;
	private AlphaAnimation mHideAnimation = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWWINDOW:
				popupwindow_show();
				break;

			default:
				break;
			}
		};
	};

	@JavascriptInterface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bookcity);
		xnwDialog = new XnwProgressDialog(this, "");
		// The "userInfo" preferences hold the saved cookie "cook" and the "homepage" setting;
		// account_logout clears the user fields in the same file.
		mSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		url = intent.getStringExtra(MainInfo.key_addr);
		account = intent.getStringExtra(MainInfo.key_user);
		password = intent.getStringExtra(MainInfo.key_pass);
		// status keeps -1 when the intent has no status extra.
		status = intent.getIntExtra(MainInfo.key_status, status);
		// MainInfo.upgradeserver is filled from resources before the SystemUtil version check
		// further down.
		MainInfo.upgradeserver = getResources().getString(R.string.upgradeserver);

		findViewById(R.id.ll_webview).setVisibility(View.VISIBLE);

		tv_url = findViewById(R.id.tv_url);
		mProgressBar = findViewById(R.id.webview_progressBar);

		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.go_forward).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.homepage).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.searchbtn).setOnClickListener(this);
		findViewById(R.id.deletebtn).setOnClickListener(this);
		tv_url.setOnClickListener(this);
		tv_url.setText(url);
		final WebViewExtend webView = findViewById(R.id.bookcityView);

		// When always_show_address is false, the address bar is hidden for any vertical gap except
		// an upward scroll of more than 100 px. Example: t=500, oldt=350 gives 150, so it hides; a
		// gap of -150 leaves it alone; a gap of 20 also hides it.
		webView.setOnCustomScroolChangeListener(new WebViewExtend.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				if (always_show_address) {
					return;
				}
				int verticalGap = t - oldt;
				if ((verticalGap) > 100) {
					Log.e("onSChanged", "1----verticalGap:" + verticalGap);
					findViewById(R.id.rerlative_address).setVisibility(View.GONE);
				} else if ((verticalGap) < -100) {
					Log.e("onSChanged", "2----verticalGap:" + verticalGap);
				} else {
					findViewById(R.id.rerlative_address).setVisibility(View.GONE);
					Log.e("onSChanged", "3----verticalGap:" + verticalGap);
				}
			}
		});
		// Horizontal flip gestures from WebViewExtend are forwarded to the page's onFlipLeft and
		// onFlipRight functions.
		webView.setFlipInterface(new WebViewExtend.FlipInterface() {
			@Override
			public void onFlipLeft() {
				Log.d("contactView", "onFlipLeft");
				webView.loadUrl("javascript:onFlipLeft()");
			}

			@Override
			public void onFlipRight() {
				Log.d("contactView", "onFlipRight");
				webView.loadUrl("javascript:onFlipRight()");
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webView.setWebViewClient(mWebViewClientBase);
		webView.setWebChromeClient(mWebChromeClientBase);
		// JavaScript is needed for the bridge objects and the javascript: calls made throughout
		// this activity.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setDomStorageEnabled(true);
		// No cache is used, together with clearCache(true) below, so each load is fetched from the
		// network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false); // 隐藏缩放控件
		webSettings.setSavePassword(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.clearCache(true);
		webView.clearHistory();
		webSettings.setLoadWithOverviewMode(true);
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// The same bridge class is registered under three names so pages can reach it by any of
		// them. Each registration gets its own instance, but all write into this activity's
		// fields.
		webView.addJavascriptInterface(new JavaScriptObject(this), "myObj");// js调用
		webView.addJavascriptInterface(new JavaScriptObject(this), "naive");// js调用
		webView.addJavascriptInterface(new JavaScriptObject(this), "androidproxy");// js调用
		// Removes interface names that some older WebView builds register on their own.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// When online, the stored cookie is pushed into CookieManager before the first load so the
		// request carries it. When offline, the error panel is shown, and tapping it reloads url
		// through onClick.
		if (isConnect(this)) {
			cookies = mSharedPreferences.getString("cook", "");
			synCookies(this, url);
			webView.loadUrl(url, account, password);

			webView.onResume();
			mHandler.sendEmptyMessageDelayed(SHOWWINDOW, 200);
		} else {
			RelativeLayout rl_networkerror = findViewById(R.id.rl_networkerror);
			rl_networkerror.setVisibility(View.VISIBLE);
			rl_networkerror.setOnClickListener(this);
			webView.setVisibility(View.GONE);
			findViewById(R.id.ll_webview).setVisibility(View.GONE);
			// No popup was scheduled on this branch, so the delayed dismissal finds pop null and
			// does nothing.
			popupwindow_hide();
		}
		// Version check; onPageFinished repeats it once after the first page finishes.
		new SystemUtil(this); // 自动升级
		SystemUtil.getLastedVersion(version);
		if (status != MainInfo.status_privacy_or_protocol) {
		}

	}

	/**
	 * The anonymous callback cannot take constructor arguments, so setPermission stores the array.
	 * That array is requested again with code 999, either after the explanation dialog or directly
	 * when the user chose not to be asked again.
	 */
	public void requestMorePermissions(String[] permissions) {
		PermissionUtils.PermissionCheckCallBack pcCallBack = new PermissionUtils.PermissionCheckCallBack() {

			private String[] m_permissions;

			@Override
			public void onHasPermission() {
			}

			@Override
			public void onUserHasAlreadyTurnedDown(String... permission) {
				showExplainDialog(permission, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionUtils.requestMorePermissions(BookCityActivity.this, m_permissions, 999);
					}
				});
			}

			@Override
			public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
				PermissionUtils.requestMorePermissions(BookCityActivity.this, m_permissions, 999);
			}

			// Returns this so the setter can be chained on the anonymous instance at creation.
			public PermissionUtils.PermissionCheckCallBack setPermission(String[] permissions) {
				m_permissions = permissions;
				return this;
			}
		}.setPermission(permissions);

		PermissionUtils.checkMorePermissions(this, permissions, pcCallBack);
	}

	/**
	 * An empty array calls the listener directly with a null dialog and 0. Otherwise the listener
	 * runs from the dialog's confirm button. Known permissions get readable text and others appear
	 * by raw name, separated by full-width commas; for example, storage then camera give two
	 * phrases after the prefix.
	 */
	private void showExplainDialog(String[] permission, DialogInterface.OnClickListener onClickListener) {
		if (permission.length == 0) {
			onClickListener.onClick(null, 0);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("我们需要 ");
			for (int i = 0; i < permission.length; i++) {
				if (i > 0) {
					sb.append("，");
				}

				if (permission[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					sb.append("存取手机存储权限用来选取照片");
				} else if (permission[i].equals(Manifest.permission.CAMERA)) {
					sb.append("相机权限用来拍摄照片");
				} else {
					sb.append(permission[i]);
				}
			}

			new AlertDialog.Builder(this).setTitle("申请权限").setMessage(sb.toString())
					.setPositiveButton("确定", onClickListener).show();
		}
	}

	/**
	 * CookieSyncManager.createInstance must precede getInstance, which throws otherwise. cookies
	 * may be the empty string default when nothing was saved.
	 */
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; a 1080x1920 image takes about 4
	 * MB instead of 8 MB. The stream is closed after decoding.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("书城：横竖屏切换");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Inserts an empty MediaStore row titled with the current time to the second and passes its
	 * Uri as EXTRA_OUTPUT, so the camera writes into that row. The row's DATA column gives the
	 * file path, stored in photoPath before launch; onActivityResult uploads that path on
	 * RESULT_OK.
	 */
	public void takephoto() {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		String filename = sdf.format(new Date());

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// Get the photo path.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(photoUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		photoPath = cursor.getString(column_index);
		cursor.close();

		startActivityForResult(captureIntent, Tools.request_camera);
	}

	/**
	 * The chosen image comes back in the request_photo branch of onActivityResult, which looks up
	 * its file path.
	 */
	public void pickphoto() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, Tools.request_photo);
	}

	@Override
	public void onClick(View v) {
		final WebViewExtend webView = findViewById(R.id.bookcityView);
		// The offline error panel retries the start address.
		if (v.getId() == R.id.rl_networkerror) {
			webView.loadUrl(url);
			webView.onResume();
		}
		if (v.getId() == R.id.go_back) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
		if (v.getId() == R.id.go_forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
		// On return, onActivityResult reads the saved homepage and loads it.
		if (v.getId() == R.id.homepage) {
			Intent intent = new Intent();
			intent.setClass(this, HomePageSettingActivity.class);
			startActivityForResult(intent, Tools.request_HOMEPAGE);
		}
		// Refresh and search both reload whatever text is in the address bar rather than calling
		// WebView.reload.
		if (v.getId() == R.id.refresh) {
			loadUrlFromEditText(webView, tv_url);
		}
		if (v.getId() == R.id.searchbtn) {
			loadUrlFromEditText(webView, tv_url);
		}
		if (v.getId() == R.id.deletebtn) {
			tv_url.setText("");
		}
		if (v.getId() == R.id.stop) {
			webView.stopLoading();
		}
		// Tapping the address bar resets its layout, hides the buttons through
		// SOME_BUTTON_VISIBLE, rebuilds the history adapter and installs an Enter-key handler.
		// Each tap replaces the earlier key listener.
		if (v.getId() == R.id.tv_url) {
			adjustUrl();
			findViewById(R.id.stop).setVisibility(SOME_BUTTON_VISIBLE);
			findViewById(R.id.homepage).setVisibility(SOME_BUTTON_VISIBLE);
			findViewById(R.id.go_back).setVisibility(SOME_BUTTON_VISIBLE);
			findViewById(R.id.go_forward).setVisibility(SOME_BUTTON_VISIBLE);
			findViewById(R.id.deletebtn).setVisibility(SOME_BUTTON_VISIBLE);
			findViewById(R.id.searchbtn).setVisibility(SOME_BUTTON_VISIBLE);
			findViewById(R.id.rerlative_address).invalidate();
			showHistoryRecord();
			findViewById(R.id.list_view_search).setVisibility(ListView_VISIBLE);

			tv_url.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" button
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						// Perform action on key press
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tv_url.getWindowToken(), 0);
						loadUrlFromEditText(webView, tv_url);
					}
					// Returning false lets the EditText also handle the Enter key after the page
					// load starts.
					return false;
				}
			});
		}
		if (v.getId() == R.id.rl_camera) {
			// imagetype is set before the picker starts, so the later onimage call reports 0 for
			// camera and 1 for gallery.
			imagetype = 0;
			takephoto();
		}
		if (v.getId() == R.id.rl_gallery) {
			imagetype = 1;
			pickphoto();
		}
	}

	// 截取当前窗口可视区域的截图
	public static void GetandSaveCurrentImage(Activity activity, String filename) {
		// Captures the decor view's drawing cache, the visible window content, and writes it as
		// PNG under getSDCardPath. The folder and file are created if absent, an existing file is
		// overwritten, and errors are only printed.
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		View decorview = activity.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bmp = decorview.getDrawingCache();

		String SavePath = getSDCardPath(activity) + "/AndyDemo/ScreenImage/";

		try {
			File path = new File(SavePath);

			String filepath = SavePath + filename;

			File file = new File(filepath);

			if (!path.exists()) {
				path.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = null;

			fos = new FileOutputStream(file);

			if (fos != null) {
				// PNG is lossless, so the quality value 90 has no effect on the output.
				Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.flush();

				fos.close();

				Toast.makeText(activity, "截屏文件已保存至" + SavePath, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取SDCard的目录路径功能
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static String getSDCardPath(Context context) {
		// Uses external storage when it is mounted, and otherwise the app's internal files
		// directory.
		String sdcardDir = null;

		// 判断SDCard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory().toString();
		} else {
			sdcardDir = context.getFilesDir().getAbsolutePath();
		}

		return sdcardDir;
	}

	private class WebViewClientBase extends WebViewClient {
		private int screen_width, screen_height;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mProgressBar.setVisibility(View.VISIBLE);
			xnwDialog.show();

			view.loadUrl(url);
			CookieManager cm = CookieManager.getInstance();
			cookies = cm.getCookie(url);
			// 存储cookies信息到SharedPreferences
			mSharedPreferences.edit().putString("cook", cookies).apply();
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page starts in back-key mode 0 until it calls iwantbackspace or
			// iignorebackspace.
			webpagereturn = 0;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			findViewById(R.id.ll_webview).setVisibility(View.VISIBLE);
			popupwindow_hide();
			RelativeLayout rl_networkerror = findViewById(R.id.rl_networkerror);
			rl_networkerror.setVisibility(View.GONE);
			super.onPageFinished(view, url);

			onWebViewPageFinished();
			if (checkupgrade) {
				checkupgrade = false;
				SystemUtil.getLastedVersion(version);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	private class WebChromeClientBase extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress);
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
				if (xnwDialog != null) {
					xnwDialog.hide();
				}
			} else {
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				if (xnwDialog != null) {
					xnwDialog.show();
				}
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	}

	/**
	 * The result is truncated toward zero. Example: 36 dp at density 2.75 gives 99 px, and at 3.0
	 * gives 108 px.
	 */
	public int convertDpToPx(int dp) {
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	/**
	 * Resets the toolbar and the back/forward buttons after a page has loaded
	 */
	public void onWebViewPageFinished() {
		// Leaves only the refresh button visible and hides the history list. It restores the
		// address-bar layout and swaps the back and forward icons between enabled and disabled
		// drawables according to WebView history.
		final WebViewExtend webView = findViewById(R.id.bookcityView);
		findViewById(R.id.stop).setVisibility(View.GONE); // stop loading view
		findViewById(R.id.homepage).setVisibility(View.GONE);
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.go_forward).setVisibility(View.GONE);
		findViewById(R.id.refresh).setVisibility(View.VISIBLE);
		findViewById(R.id.searchbtn).setVisibility(View.GONE);
		findViewById(R.id.deletebtn).setVisibility(View.GONE);
		findViewById(R.id.list_view_search).setVisibility(View.GONE);
		adjustUrl();

		ImageButton go_back = findViewById(R.id.go_back);
		if (webView.canGoBack()) {
			go_back.setImageResource(R.drawable.goback);
		} else {
			go_back.setImageResource(R.drawable.nonegoback);
		}
		ImageButton go_forward = findViewById(R.id.go_forward);
		if (webView.canGoForward()) {
			go_forward.setImageResource(R.drawable.goforward);
		} else {
			go_forward.setImageResource(R.drawable.nonegoforward);
		}
	}

	public void loadUrlFromEditText(WebView webView, EditText editText) {
		String urlString = editText.getText().toString();
		Log.e("WebView", "输入的url：" + urlString);

		if (urlString == "" || urlString.length() == 0) {
			webView.loadUrl(url);
		} else {
			if (!items.contains(urlString)) {
				items.add(0, urlString);
			}
			String comString = ".com";
			boolean isHaveHttpPrefix = urlString.startsWith("http://") || urlString.startsWith("https://");
			boolean isHaveComSuffix = urlString.endsWith(comString);
			if (!isHaveHttpPrefix) {
				if (!isHaveComSuffix) {
					urlString = urlString + comString;
				}
				urlString = "http://" + urlString;
			}
			editText.setText(urlString);
			webView.loadUrl(urlString);
		}
	}

	/**
	 * The adapter is built from a snapshot of items, so entries added later appear only after the
	 * next tap. Clicking an entry copies it into the address bar without loading. Typing filters
	 * the list through ArrayAdapter's filter.
	 */
	public void showHistoryRecord() {
		lv = findViewById(R.id.list_view_search);
		itemArray = items.toArray(itemArray);
		adapter = new ArrayAdapter<String>(this, R.layout.list_view_search_item, R.id.history_record_name, itemArray);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = view.findViewById(R.id.history_record_name);
				final String text = textView.getText().toString();
				tv_url.setText(text);
			}
		});
		tv_url.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean isFileExist = fileIsExists(fileName);
		if (isFileExist) {
			file = createFileByName(fileName);

			try {
				List<String> lines = FileUtils.readLines(file, "UTF-8");
				for (String line : lines) {
					if (!items.contains(line)) {
						items.add(line);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		boolean isFileExist = fileIsExists(fileName);
		if (isFileExist || !items.isEmpty()) {
			file = createFileByName(fileName);
			List<String> lines;
			try {
				lines = FileUtils.readLines(file, "UTF-8");
				for (String line : lines) {
					if (items.contains(line)) {
						items.remove(line);
					}
				}
				// 只追加文件中还没有的记录
				FileUtils.writeLines(file, "UTF-8", items, true);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Creates the folder and the empty file when missing. It returns the File even when creation
	 * failed, having only printed the error.
	 */
	public File createFileByName(String filename) {
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HappyReader"
				+ File.separator + filename;
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "HappyReader");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Builds the same path as createFileByName using "/"; any exception is reported as false.
	 */
	public boolean fileIsExists(String filename) {
		try {
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HappyReader/" + filename;
			File f = new File(filePath);
			if (!f.exists()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// When the address bar's left edge is under 36 px, back restores the toolbar and stays on
		// the page. Otherwise it goes back in WebView history, or finishes when there is none.
		if (tv_url.getLeft() < 36) {
			mClickCount = 0;
			returnPrimaryEditSize();
			findViewById(R.id.rerlative_address).invalidate();
		} else {
			WebView webView = findViewById(R.id.bookcityView);
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		resend.sendToTarget();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Tools.request_HOMEPAGE) {
			url = mSharedPreferences.getString("homepage", MainInfo.homepage);
			tv_url.setText(url);
			WebView webView = findViewById(R.id.bookcityView);
			webView.loadUrl(url);
		}

		if (requestCode == Tools.request_setting_jiugongge && resultCode == Tools.result_setting_jiugongge) {
			WebView webView = findViewById(R.id.bookcityView);
			webView.loadUrl("javascript:onSetJiugongge()");
		}
		if (requestCode == Tools.request_verify_jiugongge && resultCode == Tools.result_verify_jiugongge) {
			String account = data.getStringExtra("account");
			String password = data.getStringExtra("password");
			WebView webView = findViewById(R.id.bookcityView);
			// Example: account "a" and password "p" produce javascript:onVerifyJiugongge('a','p').
			webView.loadUrl("javascript:onVerifyJiugongge('" + account + "','" + password + "')");
		}
		if (requestCode == Tools.request_camera && resultCode == RESULT_OK) {
			uploadPicture(photoPath);
		}
		if (requestCode == Tools.request_photo && data != null) {
			Uri uri = data.getData();
			// Get the photo path.
			String[] filePath = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePath[0]);
			photoPath = cursor.getString(columnIndex);
			cursor.close();
			uploadPicture(photoPath);
		}
	}

	private void callJava(String imgUrl) {
		final WebView webView = findViewById(R.id.bookcityView);
		webView.loadUrl("javascript:onimage(" + imagetype + ",'" + password + "')");
	}

	// 在子线程中上传图片并回调js函数
	private void uploadPicture(final String filePath) {
		// The file name is the last path segment of photoPath, for example ".../DCIM/x.jpg" gives
		// "x.jpg". The upload runs on a new thread because Android forbids network calls on the
		// main thread.
		final String[] parts = photoPath.split(File.separator);
		final String fn = parts[parts.length - 1];
		new Thread() {
			public void run() {
				// 上传服务器
				String reply = uploadFile(remoteUrl, filePath, fn, inputid);
				// A null reply means uploadFile threw and maps to message 1. A parsed reply maps
				// to 0 whether or not imgUrl was present. Unparseable JSON maps to 1.
				if (reply == null) {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					JSONObject jSONObject;
					try {
						jSONObject = new JSONObject(reply);
						if (jSONObject != null && jSONObject.has("imgUrl")) {

							imgUrl = jSONObject.getString("imgUrl");
						}
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}

	// 上传文件到服务器
	private static String uploadPicture(String uploadUrl, String srcPath, String filename) {
		String end = "\r\n";

		String[] parts = filename.split("\\.");
		String ext = "png";
		if (parts.length > 1) {
			ext = parts[parts.length - 1];
		}
		String contentType = "image/png;charset=utf-8";
		contentType = contentType.replace("png", ext);

		String encode_filename;
		try {
			encode_filename = URLEncoder.encode(filename, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encode_filename = filename;
		}

		try {
			URL url = new URL(uploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
			// 允许输入输出流
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			// 使用POST方法
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type", contentType);
			httpURLConnection.setRequestProperty("X-File-Name", encode_filename);
			httpURLConnection.setRequestProperty("Host", "web.example");
			httpURLConnection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.13; rv:57.0) Gecko/20100101 Firefox/57.0");
			httpURLConnection.setRequestProperty("Accept", "*/*");
			httpURLConnection.setRequestProperty("Accept-Language",
					"zh-CN,zh;q=0.8,zh-TW;q=0.7,zh-HK;q=0.5,en-US;q=0.3,en;q=0.2");
			httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			httpURLConnection.setRequestProperty("imgfile", encode_filename);
			httpURLConnection.setRequestProperty("imgParameter", "testtest0808");
			String strParams = "imgfile=" + encode_filename + "&imgParameter=testtest0808";
			long fileSize = new File(srcPath).length() + strParams.length() + 2;
			httpURLConnection.setRequestProperty("Content-Length", "" + fileSize);

			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			dos.writeBytes(strParams);
			dos.flush();
			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			int sum = 0;
			// 读取文件
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
				sum += count;
				Log.d("sum=", sum + "");
			}
			fis.close();
			dos.writeBytes(end);
			dos.flush();

			InputStream is = new GZIPInputStream(httpURLConnection.getInputStream());
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String result = "";
			String lines;
			while ((lines = br.readLine()) != null) {
				result += lines;
			}
			Log.e("uploadFile", result);
			dos.close();
			is.close();
			return result;

		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	private String uploadFile(String uploadUrl, String srcPath, String filename, String param) {
		// Builds a multipart/form-data body by hand. It contains empty user and pass fields,
		// imgParameter set to param, and the file part. The extension decides the part type:
		// "a.jpeg" gives image/jpeg, and "photo" with no dot gives image/png.
		String newName = filename;
		String[] parts = filename.split("\\.");
		String ext = "png";
		if (parts.length > 1) {
			ext = parts[parts.length - 1];
		}
		String contentType = "Content-Type: image/" + ext;
		String result = null;
		String end = "\r\n";
		String twoHyphens = "--";
		try {
			String boundary = "----testimage20200812testimage20200812";
			URL url = new URL(uploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// 允许输入输出流
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			// 使用POST方法
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Referer", "http://web.example/frontPage/testAppIndex.jsp");
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// Each part opens with "--" plus the boundary and CRLF, then its headers, a blank
			// line, the value and a CRLF. The tail closes with "--" plus the boundary plus "--".
			String headtext = twoHyphens + boundary + end;
			headtext += ("Content-Disposition: form-data; name=\"" + "user" + "\"" + end + end + "" + end);

			headtext += (twoHyphens + boundary + end);
			headtext += ("Content-Disposition: form-data; name=\"" + "pass" + "\"" + end + end + "" + end);

			headtext += (twoHyphens + boundary + end);
			headtext += ("Content-Disposition: form-data; name=\"" + "imgParameter" + "\"" + end + end + param + end);

			headtext += (twoHyphens + boundary + end);
			headtext += ("Content-Disposition: form-data; name=\"" + "imgfile" + "\"; filename=\"" + newName + "\"" + end);
			headtext += (contentType);
			headtext += (end + end);

			String tailtext = end + twoHyphens + boundary + twoHyphens + end;
			// writeBytes emits one byte per char, which is what lets the head and tail string
			// lengths be added to the file size as a byte count.
			long fileSize = new File(srcPath).length() + headtext.length() + tailtext.length();
			httpURLConnection.setRequestProperty("Content-Length", "" + fileSize);

			// 获取输出流
			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());

			dos.writeBytes(headtext);
			// 输入流将文件读入
			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			// 读取文件
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();

			dos.writeBytes(tailtext);
			dos.flush();

			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			result = "";
			String lines;
			// The reply is joined line by line with CRLF re-added. Any exception leaves result
			// null, which uploadPicture turns into the failure dialog.
			while ((lines = br.readLine()) != null) {
				result += lines + "\r\n";
			}
			br.close();
			Log.e("uploadFile", result);

			dos.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { // 按下的如果是BACK
			WebView webView = findViewById(R.id.bookcityView);
			if (webpagereturn == 2) {
				onBackKeyDown();
			} else if (webpagereturn == 0) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					onBackKeyDown();
				}
			} else {
				webView.loadUrl("javascript:onbackspace()");
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public static List<ActivityManager.RunningTaskInfo> getRunningTask(Context context) {
		return getRunningTask(context, DEFAULT_TASK_NUM);
	}

	/**
	 * 返回正在运行的task列表
	 *
	 * @param context
	 * @param num
	 * @return
	 */
	public static List<ActivityManager.RunningTaskInfo> getRunningTask(Context context, int num) {
		// A null context yields null instead of a list.
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			return am.getRunningTasks(num);
		} else {
			return null;
		}
	}

	/**
	 * Asks for only the front task and compares its top activity's full class name with className.
	 * Recent Android releases report only the caller's own tasks here.
	 */
	public static boolean isTopActivity(Context context, String className) {
		boolean found = false;
		List<ActivityManager.RunningTaskInfo> rTasks = getRunningTask(context, 1);
		for (ActivityManager.RunningTaskInfo task : rTasks) {
			Log.d("SystemUtils",
					"isTopActivity:" + task.topActivity.getClassName() + "|" + className);
			if (task.topActivity.getClassName().equals(className)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static boolean isTopActivity(Context context, Class<? extends Activity> activity) {
		return isTopActivity(context, activity.getName());
	}

	public static boolean isTopActivity(Activity activity) {
		return isTopActivity(activity, activity.getClass());
	}

	void onBackKeyDown() {
		// The privacy/protocol status closes at once. Otherwise a double press exits. Example:
		// with mExitTime 0, a press at 10000 ms shows the toast; a press at 11500 ms exits; a
		// press at 12500 ms would toast again. System.exit(0) ends the process after finish.
		if (status == MainInfo.status_privacy_or_protocol) {
			finish();
		} else if (System.currentTimeMillis() - mExitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出系统", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showBookCityAd() {
		if (countOfShowAd >= 1) {
			timer.cancel();
		}
		countOfShowAd = countOfShowAd + 1;
	}

	/**
	 * Same toolbar reset as onWebViewPageFinished, without updating the back and forward icons.
	 */
	private void returnPrimaryEditSize() {
		findViewById(R.id.stop).setVisibility(View.GONE);
		findViewById(R.id.homepage).setVisibility(View.GONE);
		findViewById(R.id.go_back).setVisibility(View.GONE);
		findViewById(R.id.go_forward).setVisibility(View.GONE);
		findViewById(R.id.refresh).setVisibility(View.VISIBLE);
		findViewById(R.id.searchbtn).setVisibility(View.GONE);
		findViewById(R.id.deletebtn).setVisibility(View.GONE);
		findViewById(R.id.list_view_search).setVisibility(View.GONE);
		adjustUrl();
	}

	/**
	 * Replaces the address bar's layout params: full width, 36 dp high, vertically centred, with
	 * 36 dp kept free on the right. At density 3 that is 108 px high with a 108 px right margin.
	 */
	private void adjustUrl() {
		int dpValueLeft = 0;
		int dpValueRight = 36;
		int dpValueHeight = 36;
		int marginLeft = convertDpToPx(dpValueLeft);
		int marginRight = convertDpToPx(dpValueRight);
		int marginHeight = convertDpToPx(dpValueHeight);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				marginHeight);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(marginLeft, 0, marginRight, 0);
		tv_url.setLayoutParams(lp);
	}

	public void onHideSoftInput(MotionEvent event) {
		// Hides the keyboard of whichever view has focus on a touch-down; other touch actions are
		// ignored.
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void beforeSendRequest(String urlString) {
		// The task is started only when an active network is connected.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			new GetResponseHeader().execute(null, null, urlString);
		}
	}

	/**
	 * The status code goes into RESPONSE_CODE instead of being returned, so it is valid only after
	 * doInBackground finishes; the connect timeout is 15 s.
	 */
	private void getResponseStateCode(String myurl) throws IOException {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(myurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			RESPONSE_CODE = conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private class GetResponseHeader extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			try {
				getResponseStateCode(adUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (RESPONSE_CODE == HttpURLConnection.HTTP_OK) {
			}
		}

	}

	/**
	 * Returns true only when an active network exists and is in state CONNECTED. Any exception is
	 * logged and reported as no connection; onCreate uses the result to choose between loading the
	 * page and showing the error panel.
	 */
	public static boolean isConnect(Context context) {
		try {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	void popupwindow_show() {
		// A full-screen focusable popup shows the splash bitmap at the top-left of rl_main. The
		// background drawable lets outside touches dismiss it on older releases, and pop keeps it
		// so popupwindow_hide can dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.popwindown, null);
		pop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);

		Bitmap adImage = readBitMap(BookCityActivity.this, R.drawable.splash);
		ImageView ivLogo = view.findViewById(R.id.iv_logo);
		ivLogo.setImageBitmap(adImage);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		RelativeLayout layout = findViewById(R.id.rl_main);
		pop.showAtLocation(layout, Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	void popupwindow_hide() {
		// Dismisses after 1000 ms on the calling thread's Looper; both callers run on the main
		// thread. A second call after dismissal finds pop null and does nothing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (pop != null) {
					pop.dismiss();
					pop = null;
				}
			}
		}, 1000);
	}

	/**
	 * WebView calls these methods on its own background thread, so methods that touch UI post
	 * their work with runOnUiThread.
	 */
	public class JavaScriptObject {
		Context mContext;

		public JavaScriptObject(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void iwantbackspace(int type) {
			webpagereturn = type;
		}

		@JavascriptInterface
		public void logout() {
			account_logout();
		}

		@JavascriptInterface
		public void close() {
			finish();
		}

		@JavascriptInterface
		public void fun1() {
			BookCityActivity.this.finish();
		}

		@JavascriptInterface
		public void iignorebackspace() {
			webpagereturn = 2;
			runOnUiThread(new Runnable() {
				public void run() {
					onBackKeyDown();
				}
			});
		}

		@JavascriptInterface
		public void chooseImage(String inputid1) {
			// inputid is stored for the upload form field and the later onimage call. The menu is
			// shown right after the permission request, whatever its outcome; the rl_camera and
			// rl_gallery cases in onClick then start the picker.
			inputid = inputid1;
			// 页面调用不在主线程，对话框和菜单交给主线程
			runOnUiThread(new Runnable() {
				public void run() {
					// 动态请求存储和相机权限
					requestMorePermissions(REQUEST_PERMISSIONS);

					// 弹出menu

					PopupWindow popupWindow = MenuPopupWindow.createMenu(BookCityActivity.this, BookCityActivity.this,
							R.layout.home_pop_dialog_clap);
					RelativeLayout rl_main = findViewById(R.id.rl_main);
					popupWindow.showAtLocation(rl_main, Gravity.NO_GRAVITY, 0, 0);
				}
			});
		}

		@JavascriptInterface
		public void dial(String phone) {
			// ACTION_CALL places the call directly and requires the CALL_PHONE permission.
			Uri uri = Uri.parse("tel:" + phone);
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			startActivity(it);
		}

		@JavascriptInterface
		public String setup_9(String account, String password) {
			Intent intent = new Intent(BookCityActivity.this, LocusSetActivity.class);
			intent.putExtra("account", account);
			intent.putExtra("password", password);

			startActivityForResult(intent, Tools.request_setting_jiugongge);
			return "setup_9_success!";
		}

		@JavascriptInterface
		public String verify_9() {
			Intent intent = new Intent(BookCityActivity.this, LocusUnlockActivity.class);

			startActivityForResult(intent, Tools.request_verify_jiugongge);
			return "LocusUnlockActivity!";
		}

		@JavascriptInterface
		public void sms(String number, String message) {
			Uri uri = Uri.parse("smsto:" + number);
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.putExtra("sms_body", message);
			startActivity(sendIntent);
		}

		@JavascriptInterface
		public void toastWith(final String toast) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BookCityActivity.this, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void account_logout() {
		// commit writes synchronously, so the user and password are cleared before LoginActivity
		// starts and this screen closes.
		SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MainInfo.pref_user, "");
		editor.putString(MainInfo.pref_pass, "");
		editor.commit();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		if (xnwDialog != null) {
			xnwDialog.dismiss();
			xnwDialog = null;
		}
		super.finish();
	}
}
