/*
 * A serializable group of PhotoItems that share one bucket name, filled by its caller through
 * getBitList and sent back whole in the picker's result Intent.
 */
package com.jalbenia.guanxinbing.common.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（同一BUCKET_DISPLAY_NAME的图片）
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * getBitList returns this list itself, so items added and selection flags set through it are
	 * part of what gets serialized.
	 */
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
