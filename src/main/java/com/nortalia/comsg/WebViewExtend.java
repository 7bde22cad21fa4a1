/*
 * Extends WebView with listener hooks: scroll changes are forwarded to a ScrollInterface, and a
 * horizontal swipe detected between press and release is reported to a FlipInterface. Touch events
 * still reach the WebView afterwards, so scrolling and links keep working. It can also open a page
 * by POSTing login fields instead of a plain load.
 */
package com.nortalia.comsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.nortalia.xchat.utils.RequestServerUtil;
import com.nortalia.xchat.utils.T;

/**
 * WebView，报告滚动和左右滑动，可带账号密码以表单方式打开页面
 */
public class WebViewExtend extends WebView {
	// 横向移动超过这个距离（且大于纵向的两倍）算一次翻页
	private static final int FLIP_DISTANCE = 100;
	private ScrollInterface mScrollInterface;
	private FlipInterface mFlipInterface;
	private float downX, downY;

	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	public interface FlipInterface {
		void onFlipLeft();

		void onFlipRight();
	}

	public WebViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		mScrollInterface = scrollInterface;
	}

	public void setFlipInterface(FlipInterface flipInterface) {
		mFlipInterface = flipInterface;
	}

	/**
	 * 有账号时把账号和 md5 密码以 RequestServerUtil.check 的字段 POST 给 url，否则直接打开 url
	 */
	public void loadUrl(String url, String account, String password) {
		// With a valid account the fields from checkParams are encoded by writeParams and sent as
		// the POST body; otherwise the url is loaded as a plain GET.
		if (T.valid(account)) {
			postUrl(url, RequestServerUtil.writeParams(RequestServerUtil.checkParams(account, password), null).getBytes());
		} else {
			loadUrl(url);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && mFlipInterface != null) {
			// Example: press at x 400 and release at x 100 with a 10 px vertical drift gives dx
			// -300, which exceeds 100 and twice the drift, so onFlipLeft fires; a 50 px move fires
			// nothing.
			float dx = event.getX() - downX;
			if (Math.abs(dx) > FLIP_DISTANCE && Math.abs(dx) > 2 * Math.abs(event.getY() - downY)) {
				if (dx < 0) {
					mFlipInterface.onFlipLeft();
				} else {
					mFlipInterface.onFlipRight();
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
