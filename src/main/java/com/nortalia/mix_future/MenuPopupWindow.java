/*
 * Keeps a single static MenuPopupWindow and reuses it as a full-screen menu. createMenu with a
 * layout resource inflates a new window only when the context or the resource differs from the
 * cached one. The overload taking a View rebuilds only when the view differs. Both overloads
 * rebind the listener and context on every call, so clicks go to whichever screen asked last.
 * Camera and gallery rows dismiss the window and then forward the click, while ok and cancel only
 * dismiss it.
 */
package com.nortalia.mix_future;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nortalia.browser.R;

import java.lang.reflect.Field;

public class MenuPopupWindow extends PopupWindow implements View.OnClickListener {
	public static PopupWindow createMenu(Context context, View.OnClickListener listener, int resource) {
		// Example: the same activity asking again with the same layout gets the cached window. A
		// different activity or layout triggers a new inflate.
		if (popupWindowMenu == null || popupWindowMenu.mContext != context || popupWindowMenu.mResource != resource) {
			View contentView = View.inflate(context, resource, null);
			popupWindowMenu = new MenuPopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindowMenu.mResource = resource;
		}
		// 同一界面同一布局的菜单只建一次，选项交给当前打开它的界面
		popupWindowMenu.mListener = listener;
		popupWindowMenu.mContext = context;
		return popupWindowMenu;
	}

	/**
	 * This overload leaves mResource at its previous value, which is 0 for a window built here. A
	 * later call by layout with a nonzero resource therefore rebuilds.
	 */
	public static PopupWindow createMenu(Context context, View.OnClickListener listener, View contentView) {
		if (popupWindowMenu == null || popupWindowMenu.getContentView() != contentView) {
			popupWindowMenu = new MenuPopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		popupWindowMenu.mListener = listener;
		popupWindowMenu.mContext = context;
		return popupWindowMenu;
	}

	/**
	 * Shared cache read and replaced by both createMenu overloads and used by onClick to dismiss.
	 */
	static MenuPopupWindow popupWindowMenu = null;
	Context mContext = null;
	View.OnClickListener mListener = null;
	int mResource = 0;

	protected MenuPopupWindow(View contentView,int match_parent, int match_parent2) {
		super(contentView, match_parent, match_parent2);
		// The camera and gallery rows are optional, so a layout may omit them.
		View rl_camera = contentView.findViewById(R.id.rl_camera);
		if (rl_camera != null) {
			rl_camera.setOnClickListener(this);
		}
		View rl_gallery = contentView.findViewById(R.id.rl_gallery);
		if (rl_gallery != null) {
			rl_gallery.setOnClickListener(this);
		}
		// rl_ok and rl_cancel are required; the layout must contain both or this call fails on a
		// null view.
		contentView.findViewById(R.id.rl_ok).setOnClickListener(this);
		contentView.findViewById(R.id.rl_cancel).setOnClickListener(this);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		this.setBackgroundDrawable(new ColorDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		// Disabling clipping lets the window extend past the screen bounds. This works with the
		// mLayoutInScreen flag below to cover the status bar.
		this.setClippingEnabled(false);
		// 通过反射让弹窗覆盖到状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Field mLayoutInScreen = null;
			try {
				// When the field is not found, the exception is printed and the window keeps its
				// default layout. Construction still succeeds.
				mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(this, true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_camera:
		case R.id.rl_gallery:
			// The window closes before the listener runs, so the listener sees it already
			// dismissed.
			popupWindowMenu.dismiss();
			if (mListener != null) {
				mListener.onClick(v);
			}
			break;
		case R.id.rl_cancel:
		case R.id.rl_ok:
			popupWindowMenu.dismiss();
			break;
		}
	}

}
