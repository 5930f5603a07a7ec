/*
 * A dialog in the MyDialogStyleBottom style that shows a given view pinned to the bottom edge of
 * the screen.
 */
package com.obdalix.xyk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.agan.R;

/**
 * @ClassName: DialogWidget。
 * @Description: 从屏幕底部弹出的对话框，显示传入的视图(如支付密码键盘)
 */
public class DialogWidget extends Dialog {

	public DialogWidget(Activity activity, View contentView) {
		super(activity, R.style.MyDialogStyleBottom);
		setContentView(contentView);
		// 对话框贴在屏幕底部，宽度铺满
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// MATCH_PARENT by WRAP_CONTENT makes the dialog full width and only as tall as the content
		// view.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
