/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: how a bitmap is wanted.
 * BitmapUtils.display scales images down to the screen; a config with showOriginal asks for the
 * unscaled image, so BitmapUtils.getBitmapFromMemCache finds no scaled bitmap under it.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {

	private boolean showOriginal;

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
