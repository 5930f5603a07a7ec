/*
 * Stand-in for the JPush SDK: the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * @ClassName: TagAliasCallback
 * @Description: 设置别名和标签的结果回调（code 0 为成功）
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
