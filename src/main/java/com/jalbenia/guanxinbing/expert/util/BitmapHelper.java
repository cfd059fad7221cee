package com.jalbenia.guanxinbing.expert.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalbenia.android.common.util.BitmapUtils;


/**
 * 图片处理工具
 */
public class BitmapHelper {

	/**
	 * Decodes the image file at path, subsampled by the largest power of two that keeps it at least
	 * maxWidth x maxHeight. Returns null when the file can't be decoded.
	 */
	public static Bitmap loadResizedBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (maxWidth > 0 && maxHeight > 0
				&& options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Scales bitmap to fit inside width x height, keeping its aspect ratio. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min((float) width / w, (float) height / h);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/** Reads the rotation (0, 90, 180 or 270 degrees) that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		return BitmapUtils.getInstance().readPictureDegree(path);
	}

	/** Returns bitmap rotated clockwise by angle degrees (the same bitmap when angle is 0). */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		return BitmapUtils.getInstance().rotaingImageView(angle, bitmap);
	}
}
