package com.jalbenia.android.common.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * The app's persistent key/value cache (login state, first start flag, cached area/bank lists ...).
 * Every value is a Serializable object, written to its own file under files/cache_manager/ so that
 * it survives a restart of the app, and kept in memory once read or written.
 */
public class CacheManager {
	private static final String TAG = "CacheManager";
	private static CacheManager instance;

	private final Map<String, Object> memory = new HashMap<String, Object>();
	private File dir;

	private CacheManager() {
	}

	/**
	 * Binds the cache to the app's files directory; called by every activity, so repeated calls
	 * keep the loaded values unless the directory is another one.
	 */
	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		File d = new File(app.getFilesDir(), "cache_manager");
		if (instance == null) {
			instance = new CacheManager();
		}
		if (!d.equals(instance.dir)) {
			instance.dir = d;
			instance.memory.clear();
		}
	}

	public static synchronized CacheManager instance() {
		return instance;
	}

	/** The stored value, or null when nothing is stored under the key. */
	public synchronized Object getObject(String key) {
		if (memory.containsKey(key)) {
			return memory.get(key);
		}
		File f = fileOf(key);
		if (!f.isFile()) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = new FileInputStream(f);
			in = new ObjectInputStream(fis);
			Object value = in.readObject();
			memory.put(key, value);
			return value;
		} catch (Exception e) {
			Log.w(TAG, "cannot read " + key, e);
			return null;
		} finally {
			close(in);
			close(fis);
		}
	}

	public synchronized void putObject(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		memory.put(key, value);
		dir.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(value);
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + key, e);
		} finally {
			close(out);
		}
	}

	public void put(String key, Object value) {
		putObject(key, value);
	}

	public synchronized void remove(String key) {
		memory.remove(key);
		fileOf(key).delete();
	}

	/** File name: the key's UTF-8 bytes in hex, so any key gives a plain, distinct name. */
	private File fileOf(String key) {
		StringBuilder name = new StringBuilder();
		for (byte b : key.getBytes(Charset.forName("UTF-8"))) {
			name.append(String.format("%02x", b & 0xff));
		}
		return new File(dir, name.toString());
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
