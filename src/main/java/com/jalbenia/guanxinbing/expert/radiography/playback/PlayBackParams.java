/*
 * Holds one playback request's inputs: url, start and end ABS_TIME, target SurfaceView, name and
 * passwrod.
 */
package com.jalbenia.guanxinbing.expert.radiography.playback;

import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.ABS_TIME;

public class PlayBackParams {
	public String url;
	public ABS_TIME startTime;
	public ABS_TIME endTime;
	public SurfaceView surfaceView;
	public String name;
	public String passwrod;
}
