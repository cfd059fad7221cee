/*
 * Converts dip values to pixels using the given display metrics.
 */
package com.jalbenia.guanxinbing.expert.view;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 单位转换
 */
public class UnitConvert {

	private DisplayMetrics mMetrics = null;

	public UnitConvert(DisplayMetrics metrics) {
		mMetrics = metrics;
	}

	/**
	 * At density 2.0, 10 dip returns 20 pixels.
	 */
	public float d2p(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				mMetrics);
	}
}
