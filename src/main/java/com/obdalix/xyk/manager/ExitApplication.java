/*
 * A lazily created singleton that records activities as they are added and finishes all of them at
 * once.
 */
package com.obdalix.xyk.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ExitApplication
 * @Description: 保存打开过的界面，退出登录时全部关闭
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加界面
	 */
	public void addActivity(Activity activity) {
		// Duplicates are not checked, so an activity added twice is finished twice.
		activityList.add(activity);
	}

	/**
	 * 关闭所有保存的界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after the loop means later additions start from an empty list.
		activityList.clear();
	}
}
