/*
 * Holds the monitoring platform's login record and the selected camera on one instance, created at
 * class load and shared by every screen; each setter replaces the stored value.
 */
package com.jalbenia.guanxinbing.expert.radiography.data;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;

/**
 * 造影视频的临时数据：监控平台的登录信息和选中的监控点，在各页面之间共用
 */
public class TempData {
	private static TempData ins = new TempData();

	private ServInfo loginData;
	private CameraInfo cameraInfo;

	private TempData() {
	}

	public static TempData getIns() {
		return ins;
	}

	public void setLoginData(ServInfo loginData) {
		this.loginData = loginData;
	}

	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
}
