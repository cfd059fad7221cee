/*
 * Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk), a camera device SDK that can't be
 * had here. login connects to nothing: it accepts the server address and account that the
 * properties file names (path in the system property "hik.config", else
 * stubs/hikvision.properties under the working directory; keys server, user, password) and
 * fills the ServInfo with a new session. There is no video.
 */
package com.hikvision.vmsnetsdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

public class VMSNetSDK {

	private static final VMSNetSDK INSTANCE = new VMSNetSDK();

	private VMSNetSDK() {
	}

	public static VMSNetSDK getInstance() {
		return INSTANCE;
	}

	/** lineType and macAddress are accepted as given; they change nothing here. */
	public boolean login(String servAddr, String userName, String password, int lineType,
			String macAddress, ServInfo servInfo) {
		Properties config = new Properties();
		try {
			InputStream in = new FileInputStream(System.getProperty("hik.config", "stubs/hikvision.properties"));
			try {
				config.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		if (servAddr == null || !servAddr.equals(config.getProperty("server"))
				|| userName == null || !userName.equals(config.getProperty("user"))
				|| password == null || !password.equals(config.getProperty("password"))) {
			return false;
		}
		servInfo.sessionID = UUID.randomUUID().toString();
		servInfo.userName = userName;
		return true;
	}
}
