package com.jalbenia.guanxinbing.common.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the bridge to the third-party live-ECG device SDK, which can't be had here.
 * registerMlnx only records the application; openDoctorRealECG tells the user that the live
 * ECG device is not available.
 */
public class MlnxManager {

	private static Application application;

	public static void registerMlnx(Application app) {
		application = app;
		Log.i("MlnxManager", "registered " + app.getPackageName() + ", no ECG device SDK here");
	}

	/**
	 * 打开医生端实时心电
	 */
	public static void openDoctorRealECG(Context context, int otherPatientId) {
		Log.i("MlnxManager", "live ECG of patient " + otherPatientId + " requested, registered: " + (application != null));
		Toast.makeText(context, "本机不支持实时心电设备", Toast.LENGTH_SHORT).show();
	}
}
