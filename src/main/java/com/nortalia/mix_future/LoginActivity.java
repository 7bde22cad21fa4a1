/*
 * Logs a user in by checking the account and an MD5 password hash against a server on a background
 * QueryTask. A response code of 0 saves the credentials in "userInfo" and opens BookCityActivity
 * with the login URL, account and hash. passmd5 is shared between beforeLogin and onLoginClicked:
 * the saved hash is loaded into it and the field shows the defaultpass placeholder. Only a typed
 * password different from that placeholder is hashed again, so a stored hash is sent as is. The
 * intent's flag decides whether the fields are filled from extras or from saved preferences with
 * an automatic login. Login stays blocked until the agreement toggle is selected.
 */
package com.nortalia.mix_future;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsarex.cleint.request.MainInfo;
import com.evsarex.cleint.utils.Tools;
import com.nortalia.browser.R;
import com.nortalia.comsg.BookCityActivity;
import com.nortalia.xchat.base.BaseActivity;
import com.nortalia.xchat.utils.RequestServerUtil;
import com.nortalia.xchat.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 登陆按钮
	private Button btnLogin;
	private TextView btnRegister;
	private TextView iv_login;
	// 用户
	private EditText accountText;
	// 密码
	private EditText passwordText;
	/**
	 * Placeholder shown in place of a saved hash. A password field equal to this string means
	 * "reuse passmd5".
	 */
	private static final String defaultpass = "********";
	/**
	 * Hash sent to the server. It comes either from preferences in beforeLogin or from Tools.md5
	 * of the typed password.
	 */
	private String passmd5;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Of these flags, only FORGET and QUICK_REGISTER are tested here. Any other value leads to
	 * beforeLogin.
	 */
	public static int LOGIN_FLAG_DEFAULT = 0;
	public static int LOGIN_FLAG_LOGOUT = 3;
	public static int LOGIN_FLAG_FORGET = 4;
	public static int LOGIN_FLAG_QUICK_REGISTER = 5;
	public static String LOGIN_FLAG = "flag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		Intent intent = getIntent();
		accountText = findViewById(R.id.login_account);
		passwordText = findViewById(R.id.login_password);
		btnLogin = findViewById(R.id.btn_login);
		btnRegister = findViewById(R.id.btn_register);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		ImageView btn_resetpassword = findViewById(R.id.btn_resetpassword);
		btn_resetpassword.setOnClickListener(this);
		btn_resetpassword.setVisibility(View.GONE);

		iv_login = findViewById(R.id.iv_login);
		iv_login.setOnClickListener(this);

		TextView txt_protocol = findViewById(R.id.txt_protocol);
		txt_protocol.setOnClickListener(this);

		TextView txt_privacy = findViewById(R.id.txt_privacy);
		txt_privacy.setOnClickListener(this);

		ImageButton btn_selector = findViewById(R.id.btn_selector);
		btn_selector.setOnClickListener(this);

		// 隐私政策
		SpannableString ss_privacy = new SpannableString("隐私政策");
		// Both spans cover the whole text. Tapping the view is also handled in onClick, which
		// opens the same address in BookCityActivity.
		ss_privacy.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss_privacy.setSpan(new URLSpan(MainInfo.privacyurl(this)), 0, ss_privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_privacy.setText(ss_privacy);
		// 用户协议
		SpannableString ss_protocol = new SpannableString("用户协议");
		ss_protocol.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss_protocol.setSpan(new URLSpan(MainInfo.protocolurl(this)), 0, ss_protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_protocol.setText(ss_protocol);

		mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String select = mSharedPreferences.getString(MainInfo.pref_select, "");
		// A selection of "ms", in any letter case, swaps in the alternative level and contact
		// texts. SelectActivity writes this value.
		if (T.valid(select)) {
			if (select.equalsIgnoreCase("ms")) {
				replaceString();
			}
		}
		// 您必须阅读并同意
		Boolean privacy = mSharedPreferences.getBoolean(MainInfo.pref_privacy, false);
		// pref_privacy is set true only by saveUserPassword, so the toggle starts selected after a
		// previous successful login.
		btn_selector.setSelected(privacy);
		
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Actions GO through DONE (values 2 to 6: go, search, send, next, done) or
				// IME_NULL from the Enter key trigger login. Returning false keeps the default
				// editor handling.
				if ((EditorInfo.IME_ACTION_GO <= actionId && actionId <= EditorInfo.IME_ACTION_DONE) || actionId == EditorInfo.IME_NULL) {
					btnLogin.performClick();// 调用登录方法
				}
				return false;
			}

		});
		int flag = intent.getIntExtra(LOGIN_FLAG, LOGIN_FLAG_DEFAULT);
		// These flags fill both fields from extras. The password is shown as given and is hashed
		// when login is pressed, unless it equals the placeholder.
		if (flag == LOGIN_FLAG_FORGET || flag == LOGIN_FLAG_QUICK_REGISTER) {
			String account = intent.getStringExtra("account");
			String password = intent.getStringExtra("password");
			accountText.setText(account);
			passwordText.setText(password);
		} else {
			beforeLogin();
		}
	}

	// 初中替代字符
	private void replaceString() {
		// Overwrites the level and contact texts for the "ms" version.
		TextView tv_level = findViewById(R.id.tv_level);
		tv_level.setText("(初中版)");
		TextView tv_contactus = findViewById(R.id.tv_contactus);
		tv_contactus.setText("客服热线：400-000-0000\n人工服务：可在9:00-21:00拨打客服热线\n官方网址：edu.example(示例教育)");
	}

	/**
	 * Loads saved credentials into the fields. It logs in automatically only when both values pass
	 * T.valid, and that login still stops in onLoginClicked if the toggle is not selected.
	 */
	private void beforeLogin() {
		EditText accountText = findViewById(R.id.login_account);
		EditText passwordText = findViewById(R.id.login_password);
		mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String account = mSharedPreferences.getString(MainInfo.pref_user, "");
		String password = mSharedPreferences.getString(MainInfo.pref_pass, "");
		if (T.valid(account)) {
			accountText.setText(account);
		}
		if (T.valid(password)) {
			// The saved value is the hash written by saveUserPassword, so it goes into passmd5 and
			// only the placeholder is displayed.
			passmd5 = password;
			passwordText.setText(defaultpass);
		}
		if (T.valid(account) && T.valid(password)) {
			btnLogin.performClick();// 调用登录方法
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used by the reset-password branch. The returned password
		// is plain text, and onLoginClicked hashes it before sending.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String account = data.getStringExtra("account");
			String pwd = data.getStringExtra("pwd");
			accountText.setText(account);
			passwordText.setText(pwd);
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
				btnLogin.performClick();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			onLoginClicked();
			break;
		case R.id.btn_register:
			// Clears the version choice before opening SelectActivity, which writes a new one.
			// This screen then finishes.
			mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			editor = mSharedPreferences.edit();
			editor.putString(MainInfo.pref_select, "");
			editor.commit();
			Intent registerIntent = new Intent(this, SelectActivity.class);
			startActivity(registerIntent);
			finish();
			break;
		case R.id.btn_resetpassword:
			Intent resetIntent = new Intent(this, BookCityActivity.class);
			resetIntent.putExtra(MainInfo.key_addr, "http://edu.example");
			startActivityForResult(resetIntent, 1);
			finish();
			break;
		case R.id.btn_selector:
			ImageButton btn_selector = findViewById(R.id.btn_selector);
			// Flips the agreement toggle; onLoginClicked reads this state.
			btn_selector.setSelected(btn_selector.isSelected() ? false : true);
			break;
		case R.id.txt_privacy:
			Intent privacyIntent = new Intent(this, BookCityActivity.class);
			privacyIntent.putExtra(MainInfo.key_addr, MainInfo.privacyurl(this));
			// The status extra tells BookCityActivity to show the address as a privacy or protocol
			// page.
			privacyIntent.putExtra(MainInfo.key_status, MainInfo.status_privacy_or_protocol);
			startActivity(privacyIntent);
			break;
		case R.id.txt_protocol:
			Intent protocolIntent = new Intent(this, BookCityActivity.class);
			protocolIntent.putExtra(MainInfo.key_addr, MainInfo.protocolurl(this));
			protocolIntent.putExtra(MainInfo.key_status, MainInfo.status_privacy_or_protocol);
			startActivity(protocolIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆方法
	 */
	private void onLoginClicked() {
		ImageButton btn_selector = findViewById(R.id.btn_selector);
		// Login is refused until the agreement toggle is selected.
		if (!btn_selector.isSelected()) {
			Toast.makeText(this, "请先阅读并同意用户协议、隐私政策！", Toast.LENGTH_SHORT).show();
			return;
		}
		EditText accountText = findViewById(R.id.login_account);
		EditText passwordText = findViewById(R.id.login_password);
		String account = accountText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty.
		if ("".equals(account) || "".equals(password)) {
			Toast.makeText(this, R.string.str_acct_pass_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: with a saved hash, the field shows "********", passmd5 keeps the saved hash and
		// is sent unchanged. If the user types "abc", passmd5 becomes md5("abc").
		if (!defaultpass.equals(password)) {
			passmd5 = Tools.md5(password);
		}
		// The server check runs off the UI thread. The result is handled in onPostExecute.
		new QueryTask(this, account, passmd5).execute();
	}

	// 保存用户名、密码
	private void saveUserPassword(String account, String password) {
		// The password argument is the hash that QueryTask sent. Saving also marks the agreement
		// as accepted for the next start.
		mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		editor.putString(MainInfo.pref_user, account);
		editor.putString(MainInfo.pref_pass, password);
		editor.putBoolean(MainInfo.pref_privacy, true);
		editor.commit();
	}

	/*
	 * 后台校验账号密码，成功后保存并跳转
	 */
	public class QueryTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Filled by get() from the server response: the code, the optional message and the parsed
		 * object.
		 */
		protected int mErrCode;
		protected String mErrMsg;
		protected JSONObject mJson;
		protected Context mContext;
		protected String account;
		protected String password;

		public QueryTask(Context context, String account, String password) {
			this.mContext = context;
			this.account = account;
			this.password = password;
		}

		/**
		 * Returns -1 for an empty response, for text that fails to parse, or when "code" is
		 * absent, since getInt throws before the assignment. Example: {"code":0,"msg":"ok"}
		 * returns 0 and sets mErrMsg to "ok".
		 */
		protected int get(String jsonString) {
			mErrCode = -1;
			mErrMsg = null;
			mJson = null;

			try {
				if (T.valid(jsonString)) {
					mJson = new JSONObject(jsonString);
					mErrCode = mJson.getInt("code");
					mErrMsg = mJson.optString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mErrCode;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Blocking network call, run on the background thread. Its response text is parsed by
			// get().
			String data = RequestServerUtil.check(MainInfo.checkurl(mContext), account, password);
			return get(data);
		}

		/*
		 * 在执行实际的后台操作前，被 UI 线程调用
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Context context = mContext.getApplicationContext();
			if (context!=null) {
				// mErrCode holds the same value as result. Only 0 counts as success; any other
				// code, including -1 for a bad response, shows the error toast.
				if (mErrCode == 0) {
					// 保存用户名、密码
					saveUserPassword(account, password);
					forward();// 登陆成功
				}else{
					Toast.makeText(context, R.string.check_error, Toast.LENGTH_SHORT).show();
				}
			}
		}

		private void forward() {
			Intent intent = new Intent(mContext, BookCityActivity.class);
			// The hash, not the typed password, is passed as the password extra. finish() here
			// closes the enclosing LoginActivity.
			intent.putExtra(MainInfo.key_addr, MainInfo.loginurl(LoginActivity.this));
			intent.putExtra(MainInfo.key_user, account);
			intent.putExtra(MainInfo.key_pass, password);
			mContext.startActivity(intent);
			finish();
		}
	}
}
