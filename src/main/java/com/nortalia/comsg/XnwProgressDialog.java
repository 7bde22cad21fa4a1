/*
 * A ProgressDialog whose message is set once, at construction.
 */
package com.nortalia.comsg;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 页面加载中的等待框
 */
public class XnwProgressDialog extends ProgressDialog {
	public XnwProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
