/*
 * Base activity whose subclasses gain a navigation shortcut and setup helpers for a title bar and
 * a bottom navigation bar. Both helpers look up views by fixed ids. They must therefore run after
 * setContentView with a layout containing those ids, otherwise findViewById returns null and the
 * call throws.
 */
package com.obdalix.xyk.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.agan.R;
import com.obdalix.view.NavigationView;
import com.obdalix.view.TitleBar;

/**
 * @ClassName: BaseActivity
 * @Description: 界面基类，提供跳转、标题栏和底部导航栏的初始化
 */
public class BaseActivity extends Activity {

	/**
	 * 跳转到指定界面（不关闭当前界面）
	 */
	public void startTo(Class<?> cls) {
		// The current screen stays on the back stack, so Back returns to it.
		startActivity(new Intent(this, cls));
	}

	/**
	 * 初始化布局中的标题栏，参数含义同TitleBar.initTitleBar
	 */
	public void initTitleBar(int imageLeftID, String titleName,
			int imageRightID, View.OnClickListener titleClick) {
		// The cast fails if the view with this id is not a TitleBar.
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBarView1);
		titleBar.initTitleBar(imageLeftID, titleName, imageRightID, titleClick);
	}

	/**
	 * 初始化底部导航栏的图标和文字颜色，顺序为洗车、惊喜、精打细算、我的
	 */
	public void initNavigationView(int img1, int img2, int img3, int img4,
			int text1, int text2, int text3, int text4) {
		NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_bar);
		navigationView.initNavigationView(img1, img2, img3, img4, text1,
				text2, text3, text4);
	}
}
