package com.jalbenia.android.common.util;

import java.io.IOException;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Decoding of local photos (camera and album pictures): scaled decode, EXIF rotation.
 */
public class BitmapUtils {
	private static BitmapUtils instance = null;

	private BitmapUtils() {
	}

	public static synchronized BitmapUtils getInstance() {
		if (instance == null) {
			instance = new BitmapUtils();
		}
		return instance;
	}

	/**
	 * Decodes a local image file, sampled down by powers of two until its longer edge is no more
	 * than twice the screen's longer edge. Null when the file cannot be decoded.
	 */
	public Bitmap decodeLocalFileToBitmapFine(String path, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int limit = 2 * Math.max(dm.widthPixels, dm.heightPixels);
		int edge = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (edge / sample > limit) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Degrees the picture must be turned clockwise, from its EXIF orientation; 0 if none. */
	public int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.w("BitmapUtils", "no EXIF data in " + path, e);
			return 0;
		}
	}

	/** The bitmap turned clockwise by the given degrees (the same bitmap for 0). */
	public Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
