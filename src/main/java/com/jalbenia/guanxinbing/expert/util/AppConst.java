/*
 * Shared constants: chat kinds, app request codes, the text encoding and the camera photo folder
 * under external storage.
 */
package com.jalbenia.guanxinbing.expert.util;

import android.os.Environment;

public interface AppConst {

	int CHAT_PERSONAL_DOCTOR = 1;
	int CHAT_HUIZHEN = 2;

	String ENCODING = "UTF-8";

//    app  code
	int REQUEST_FROM_DOCTOR = 10001;
	int REQUEST_FROM_PATIENT = 10002;
	int REQUEST_NEW_PATIENT = 10003;
	int ZAOYING_MESSAGE = 10004 ;

//    相册
	String PHOTO_SAVE_PATH = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
}
