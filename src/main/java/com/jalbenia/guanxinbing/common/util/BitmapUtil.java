/*
 * Static helpers with no shared state: decode a raw resource at full colour depth, write a bitmap
 * to a JPEG file, and look up a MediaStore image's file path from its _ID.
 */
package com.jalbenia.guanxinbing.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

/**
 * 图片读取与保存
 */
public class BitmapUtil {

	/**
	 * 以ARGB_8888读取资源图片，用完由调用者回收
	 */
	public static SoftReference<Bitmap> readBitMapHigh(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// decodeStream gives null for undecodable data, and the garbage collector may clear a
			// soft reference, so callers must check get() for null.
			return new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把图片以JPEG写入文件，供上传
	 */
	public static void saveImageCacheData(Bitmap bitmap, File file) {
		File parent = file.getParentFile();
		// Missing parent folders are created first, so the file can be opened in a folder that did
		// not exist before.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			// JPEG at quality 80 out of 100; the stream is flushed before close so buffered bytes
			// reach the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 由相册图片的_ID取文件路径，找不到时返回空串
	 */
	public static String getImage(ContentResolver cr, int photoId) {
		// Kept as the result when the query returns no cursor or no matching row.
		String path = "";
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(photoId)}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The DATA column of the row whose _ID matched holds the image's file path.
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
