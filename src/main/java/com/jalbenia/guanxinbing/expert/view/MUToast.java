/*
 * Wraps a Toast that is shown and then cancelled from the main looper after the given number of
 * milliseconds.
 */
package com.jalbenia.guanxinbing.expert.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given number of milliseconds.
 */
public class MUToast {

	private final Toast toast;
	private final int duration;

	private MUToast(Toast toast, int duration) {
		this.toast = toast;
		this.duration = duration;
	}

	public static MUToast makeText(Context context, String text, int durationMillis) {
		// Durations over 2000 ms pick the long length. The cancel can only end the toast early,
		// never lengthen it.
		int length = durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		return new MUToast(Toast.makeText(context, text, length), durationMillis);
	}

	public void show() {
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
