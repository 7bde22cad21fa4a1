/*
 * Checks a drawn pattern against the one stored under "jiugongge" in the "data" preferences. When
 * none is stored it shows a toast and finishes. On a match it either opens BookCityActivity, when
 * parent_activity is "init", or returns the stored account and password under
 * Tools.result_verify_jiugongge. A wrong pattern shows a toast and leaves the view for another
 * attempt.
 */
package com.nortalia.locus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.evsarex.cleint.utils.Tools;
import com.nortalia.browser.R;
import com.nortalia.comsg.BookCityActivity;

public class LocusUnlockActivity extends Activity{
	String parent_activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locus);
		Intent intent = getIntent();
		parent_activity = intent.getStringExtra("parent_activity");
		
		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setText("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
		
		final SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		String jiugongge_set = sp.getString("jiugongge", null);
		// finish() does not end onCreate, so the listener below is still attached. With a null
		// stored pattern, equals returns false for every drawn pattern.
		if (jiugongge_set == null) {
			Toast.makeText(LocusUnlockActivity.this, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7", 3000).show();
			finish();
		}
		
		LocusPassView locusView = findViewById(R.id.locusview);
		locusView.setOnCompleteListener(new LocusPassView.OnCompleteListener() {
			@Override
			public void onComplete(String jiugongge) {
				// Exact, case-sensitive comparison. LocusSetActivity compares ignoring case when
				// it saves the pattern.
				if (jiugongge.equals(jiugongge_set)) {
					if (parent_activity != null && parent_activity.equalsIgnoreCase("init")) {
						Intent intent = new Intent(LocusUnlockActivity.this,BookCityActivity.class);
				    	startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent();
						// Missing keys come back as empty strings, so the caller always receives
						// both extras.
						intent.putExtra("account", sp.getString("account", ""));
						intent.putExtra("password", sp.getString("password", ""));
						setResult(Tools.result_verify_jiugongge,intent);
						finish();
					}
				} else {
					Toast.makeText(LocusUnlockActivity.this, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd", 3000).show();
				}

			}
		});
	}
}
