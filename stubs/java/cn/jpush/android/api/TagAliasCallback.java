/*
 * Stand-in for the JPush client (cn.jpush.android.api), a push service that can't be had here:
 * the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
