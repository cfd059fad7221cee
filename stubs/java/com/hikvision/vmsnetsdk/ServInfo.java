/*
 * Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk), a camera device SDK that can't be
 * had here: the session that VMSNetSDK.login fills in.
 */
package com.hikvision.vmsnetsdk;

public class ServInfo {
	public String sessionID;
	public String userName;
}
