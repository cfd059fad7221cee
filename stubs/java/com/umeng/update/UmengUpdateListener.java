/*
 * Stand-in for Umeng update (com.umeng.update), an update service that can't be had here: told
 * the result of UmengUpdateAgent.forceUpdate (0 = update offered, 1 = no update).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
