/*
 * Runs a two-pass pattern setup on LocusPassView and stores the result with the account and
 * password passed in the launching intent. The first completed pattern is held in first_jiugongge
 * and the view is reset. The second is compared against it, ignoring case. On a match the pattern,
 * account and password go into the "data" preferences and a dialog confirms it. The dialog's
 * button returns Tools.result_setting_jiugongge to the caller, and first opens BookCityActivity
 * when parent_activity is "init". On a mismatch the state goes back to first entry.
 */
package com.nortalia.locus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsarex.cleint.utils.Tools;
import com.nortalia.browser.R;
import com.nortalia.comsg.BookCityActivity;

public class LocusSetActivity extends Activity {
	/**
	 * True while the next completed pattern counts as the first entry. It is set false after the
	 * first entry and true again after a mismatch.
	 */
	boolean first_set = true;
	/**
	 * Pattern from the first pass, compared against the second. It is emptied when the two differ.
	 */
	String first_jiugongge;
	String parent_activity;
	String account_set;
	String password_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locus);
		Intent intent = getIntent();
		// Any of these extras may be null when the launcher did not supply it. They are stored as
		// received.
		parent_activity = intent.getStringExtra("parent_activity");
		account_set = intent.getStringExtra("account");
		password_set = intent.getStringExtra("password");
		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setText("请设置密码");
		final LocusPassView locusView = findViewById(R.id.locusview);
		locusView.setOnCompleteListener(new LocusPassView.OnCompleteListener() {
			@Override
			public void onComplete(String jiugongge) {
				if (first_set) {
					first_set = false;
					TextView tv_title = findViewById(R.id.tv_title);
					tv_title.setText("请再设置一次密码");
					first_jiugongge = jiugongge;
					locusView.reset();
				} else {
					// Comparison ignores case, so two entries that differ only in letter case
					// count as equal.
					if (jiugongge.equalsIgnoreCase(first_jiugongge)) {
						SharedPreferences sp = getSharedPreferences("data",
								MODE_PRIVATE);
						// Each put is committed on its own, so the pattern, account and password
						// are written in three separate synchronous commits.
						sp.edit().putString("jiugongge", jiugongge)
								.commit();
						sp.edit().putString("account", account_set).commit();
						sp.edit().putString("password", password_set).commit();
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(
								LocusSetActivity.this);
						alertDlg.setMessage("密码设置成功！");
						alertDlg.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The null check comes first, so a missing extra skips the
										// launch instead of calling equalsIgnoreCase on null.
										if (parent_activity != null && parent_activity.equalsIgnoreCase("init")) {
											Intent intent = new Intent(LocusSetActivity.this,BookCityActivity.class);
									    	startActivity(intent);
										}
										// The result is set before finish() so the caller's
										// onActivityResult receives this code. The intent carries
										// no extras.
										Intent intent = new Intent();
										setResult(Tools.result_setting_jiugongge,intent);
										finish();
									}
								});
						alertDlg.create().show();
					} else {
						// Restores the first-entry state, so the next pattern starts the two-pass
						// setup over.
						first_set = true;
						TextView tv_title = findViewById(R.id.tv_title);
						tv_title.setText("请设置密码");
						first_jiugongge = "";
						locusView.reset();
						
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(
								LocusSetActivity.this);
						alertDlg.setMessage("密码与上次输入不相同，请重新设置！");
						// The button only closes the dialog, because the view is already reset for
						// a new first entry.
						alertDlg.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDlg.create().show();
					}
				}
			}
		});

		ImageButton btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here sets no result, so the caller sees the activity's default cancelled
				// result.
				finish();
			}
		});
	}

}
