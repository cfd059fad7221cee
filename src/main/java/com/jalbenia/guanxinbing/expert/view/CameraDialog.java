package com.jalbenia.guanxinbing.expert.view;

import android.content.Context;

import com.jalbenia.guanxinbing.expert.R;

/**
 * 选择图片来源的对话框: the cancel button picks from the album, the positive one takes a photo.
 */
public class CameraDialog extends CommonDialog {

	public CameraDialog(Context context) {
		super(context, R.layout.camera_dialog_layout);
	}
}
