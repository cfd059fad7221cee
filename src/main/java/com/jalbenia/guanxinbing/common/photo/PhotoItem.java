/*
 * Pairs one MediaStore image _ID with a selection flag. The flag is the only mutable state: the
 * album screen toggles it, and the receiver of the returned album reads it.
 */
package com.jalbenia.guanxinbing.common.photo;

import java.io.Serializable;

/**
 * 相册里的一张图片：MediaStore图片的_ID和是否选中
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int photoID;
	private boolean select;

	public PhotoItem(int photoID) {
		this.photoID = photoID;
	}

	public int getPhotoID() {
		return photoID;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
