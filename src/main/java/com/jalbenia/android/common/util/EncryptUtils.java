package com.jalbenia.android.common.util;

import java.nio.charset.Charset;

import android.util.Base64;

/**
 * Encoding helpers.
 */
public class EncryptUtils {

	/** Decodes Base64 text and reads the bytes in the given charset; null stays null. */
	public static String base64Decode(String text, String charset) {
		if (text == null) {
			return null;
		}
		return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName(charset));
	}
}
