/*
 * Stand-in for the JPush SDK: the Activity base class its demo screens extend. It adds nothing
 * to android.app.Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

/**
 * @ClassName: InstrumentedActivity
 * @Description: 推送SDK的Activity基类
 */
public class InstrumentedActivity extends Activity {
}
