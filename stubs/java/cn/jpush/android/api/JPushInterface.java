/*
 * Stand-in for the JPush client (cn.jpush.android.api), a push service that can't be had here.
 * It records the alias and tags it is given and answers success (code 0) on the main looper;
 * no push ever arrives.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static volatile String alias;
	private static volatile Set<String> tags;

	private JPushInterface() {
	}

	/** There is no push connection to open. */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	/** The alias last set, or null. */
	public static String getAlias() {
		return alias;
	}

	/** The tags last set, or null. */
	public static Set<String> getTags() {
		return tags;
	}
}
