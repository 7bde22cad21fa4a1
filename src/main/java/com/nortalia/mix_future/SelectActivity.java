/*
 * Stores a version choice, "hs" or "ms", under pref_select in the "userInfo" preferences, then
 * opens LoginActivity and finishes. onCreate clicks the "hs" button itself, so creating this
 * screen saves "hs" and moves straight on to login. LoginActivity reads the choice and swaps its
 * texts only for "ms".
 */
package com.nortalia.mix_future;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evsarex.cleint.request.MainInfo;
import com.nortalia.browser.R;
import com.nortalia.xchat.base.BaseActivity;

/**
 * 选择版本界面
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener {

	// 版本选择按钮
	private Button btnMs;
	private Button btnHs;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select);
		btnMs = findViewById(R.id.btn_ms);
		btnMs.setOnClickListener(this);
		btnHs = findViewById(R.id.btn_hs);
		btnHs.setOnClickListener(this);
		beforeLogin();
	}

	// 版本选择
	private void beforeLogin() {
		// performClick runs onClick synchronously, so onCreate ends with "hs" saved and this
		// activity finishing.
		btnHs.performClick();// 调用登录方法
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hs:
			onLoginClicked("hs");
			break;
		case R.id.btn_ms:
			onLoginClicked("ms");
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆方法
	 */
	private void onLoginClicked(String select) {
		// The choice is committed before LoginActivity starts, so its onCreate reads the new
		// value.
		saveSelect(select);
		Intent intent = new Intent(SelectActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// 保存版本
	private void saveSelect(String select) {
		mSharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// commit() writes synchronously, so the value is on disk before the intent is sent.
		editor.putString(MainInfo.pref_select, select);
		editor.commit();
	}
}
