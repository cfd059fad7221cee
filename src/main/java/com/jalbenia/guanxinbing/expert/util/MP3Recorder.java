package com.jalbenia.guanxinbing.expert.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message to the given file with the platform recorder (AAC in an MPEG-4
 * container, whatever the file's extension). It reports to the handler set by setHandle:
 * 10002 once it is ready for the next recording (after each stop, when the file is closed); 1..9999 the current volume (about 1-400), every 200 ms;
 * -1..-10 the seconds left during the last 10 s; -10001 when it stopped by itself at the
 * maximum length of 60 s.
 */
public class MP3Recorder {

	public static final int MSG_REC_READY = 10002;
	public static final int MSG_REC_STOPPED_MAX = -10001;

	private static final int MAX_MILLIS = 60 * 1000;
	private static final int COUNTDOWN_MILLIS = 10 * 1000;
	private static final int POLL_MILLIS = 200;

	private final String mp3Path;
	private Handler handler;
	private MediaRecorder recorder;
	private boolean recording;
	private long startTime;

	public MP3Recorder(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public boolean isRecording() {
		return recording;
	}

	public void start() {
		if (recording) {
			return;
		}
		File parent = new File(mp3Path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(mp3Path);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return;
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		if (handler != null) {
			handler.postDelayed(poll, POLL_MILLIS);
		}
	}

	/** Ends the recording and closes the file; then (recording or not) reports that it is ready. */
	public void stop() {
		if (!recording) {
			send(MSG_REC_READY);
			return;
		}
		recording = false;
		if (handler != null) {
			handler.removeCallbacks(poll);
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop right after start throws: nothing usable was recorded
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		send(MSG_REC_READY);
	}

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			if (elapsed >= MAX_MILLIS) {
				stop();
				send(MSG_REC_STOPPED_MAX);
				return;
			}
			if (elapsed >= MAX_MILLIS - COUNTDOWN_MILLIS) {
				send(-(int) ((MAX_MILLIS - elapsed + 999) / 1000));
			} else {
				send(1 + recorder.getMaxAmplitude() * 400 / 32768);
			}
			handler.postDelayed(this, POLL_MILLIS);
		}
	};

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
