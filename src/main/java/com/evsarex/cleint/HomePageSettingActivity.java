/*
 * Lets the user view and change the browser home page. onCreate loads the stored value from the
 * "userInfo" preferences into the edit field, falling back to the current MainInfo.homepage. The
 * commit button writes the field back to both MainInfo.homepage and the preferences, then closes.
 * The back arrow and the back key close without saving.
 */
package com.evsarex.cleint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsarex.cleint.request.MainInfo;
import com.nortalia.browser.R;

public class HomePageSettingActivity extends Activity implements
		View.OnClickListener {

	private EditText homepageEdit;
	private Button commitBtn;
	private ImageView back;
	private TextView title;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_setting);
		homepageEdit = findViewById(R.id.old_password_edit);
		commitBtn = findViewById(R.id.commit_btn);
		back = findViewById(R.id.top_view_back);
		back.setOnClickListener(this);
		title = findViewById(R.id.top_view_text);
		title.setText("设置首页");
		mSharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Updates the shared static as well, so other code reading MainInfo.homepage sees the
		// stored value even if the user never saves.
		MainInfo.homepage = mSharedPreferences.getString("homepage",
				MainInfo.homepage);
		homepageEdit.setText(MainInfo.homepage);
		commitBtn.setOnClickListener(this);
	}

	protected void saveHomepage() {
		mSharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Saves whatever text is in the field, an empty string included; nothing is checked.
		MainInfo.homepage = homepageEdit.getText().toString();
		editor = mSharedPreferences.edit();
		editor.putString("homepage", MainInfo.homepage);
		// commit writes synchronously, so the value is stored before finish runs.
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			saveHomepage();
			finish();
			break;
		case R.id.top_view_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 点击了退回键
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
