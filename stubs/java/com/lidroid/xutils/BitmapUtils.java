/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads images from
 * http(s) URLs (java.net.HttpURLConnection, so the JVM's proxy setting applies) and from local
 * file paths on background threads, keeps downloads as files under context.getCacheDir() when
 * the disk cache is on and decoded bitmaps in a memory LruCache when that is on, and shows them
 * on the main thread: in an ImageView, as the background of another view, or through a
 * BitmapLoadCallBack. Images are scaled down to the screen size when decoded.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static LruCache<String, Bitmap> memoryCache;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The uri each view last asked for, so that a late image does not land in a reused view. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private final Object pauseLock = new Object();
	private boolean paused;
	private boolean diskCacheEnabled = true;
	private boolean memoryCacheEnabled = true;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		wanted.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			deliver(container, uri, null, null, callBack);
			return;
		}
		Bitmap cached = getBitmapFromMemCache(uri, null);
		if (cached != null) {
			deliver(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					if (!isRemote(uri)) {
						bitmap = decode(localFile(uri), null);
					} else if (diskCacheEnabled) {
						File file = diskCacheFile(uri);
						if (file.exists()) {
							from = BitmapLoadFrom.DISK_CACHE;
						} else {
							download(uri, file);
						}
						bitmap = decode(file, null);
					} else {
						bitmap = decode(null, download(uri, null));
					}
				} catch (IOException e) {
					bitmap = null;
				}
				if (bitmap != null && memoryCacheEnabled) {
					memoryCache().put(cacheKey(uri, null), bitmap);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadFrom = from;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(wanted.get(container))) {
							deliver(container, uri, result, loadFrom, callBack);
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		if (uri == null || !memoryCacheEnabled) {
			return null;
		}
		return memoryCache().get(cacheKey(uri, config));
	}

	/** The downloaded file of an http(s) image, or the file itself for a local path; null if none. */
	public File getBitmapFileFromDiskCache(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		File file = isRemote(uri) ? diskCacheFile(uri) : localFile(uri);
		return file.isFile() ? file : null;
	}

	/** Called by PauseOnScrollListener: loads not yet started wait until resume(). */
	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private <T extends View> void deliver(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		wanted.remove(container);
		if (callBack != null) {
			if (bitmap != null) {
				callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), from);
			} else {
				callBack.onLoadFailed(container, uri, null);
			}
		} else if (bitmap != null) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			}
		}
	}

	private static synchronized LruCache<String, Bitmap> memoryCache() {
		if (memoryCache == null) {
			int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			memoryCache = new LruCache<String, Bitmap>(size) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		return memoryCache;
	}

	/** Bitmaps are kept as display() scaled them; a showOriginal config asks for another image. */
	private static String cacheKey(String uri, BitmapDisplayConfig config) {
		return config != null && config.isShowOriginal() ? "original:" + uri : uri;
	}

	private static boolean isRemote(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	private static File localFile(String uri) {
		return new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
	}

	private File diskCacheFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(new File(context.getCacheDir(), "xbitmap"), String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fetches uri into file (written whole, then renamed), or into the returned bytes if file is null. */
	private static byte[] download(String uri, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			InputStream in = conn.getInputStream();
			try {
				if (file == null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					copy(in, bytes);
					return bytes.toByteArray();
				}
				file.getParentFile().mkdirs();
				File part = new File(file.getPath() + ".part");
				OutputStream out = new FileOutputStream(part);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
				if (!part.renameTo(file)) {
					part.delete();
					throw new IOException("cannot write " + file);
				}
				return null;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/** Decodes the file, or the bytes when file is null, scaled down by powers of two to the screen. */
	private Bitmap decode(File file, byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(file, data, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = Math.max(1, metrics.widthPixels);
		int height = Math.max(1, metrics.heightPixels);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = bitmapConfig;
		return decode(file, data, options);
	}

	private static Bitmap decode(File file, byte[] data, BitmapFactory.Options options) {
		return file != null ? BitmapFactory.decodeFile(file.getPath(), options)
				: BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
