/*
 * Stand-in for the JPush SDK: push is a service that is not reached from here. init, resumePush
 * and stopPush do no network; setAliasAndTags answers its callback with success. Pushes reach
 * the app as Android broadcasts of ACTION_MESSAGE_RECEIVED carrying EXTRA_MESSAGE and EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * @ClassName: JPushInterface
 * @Description: 推送服务接口
 */
public class JPushInterface {

	/** 自定义消息的广播 */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** 自定义消息的内容 */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** 自定义消息的附加字段（JSON） */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias,
			Set<String> tags, TagAliasCallback callback) {
		// Answers success (0) at once, on the caller's thread, with the arguments unchanged; the
		// real JPush SDK answers later, after its server replies.
		callback.gotResult(0, alias, tags);
	}
}
