/*
 * Stand-in for the Hikvision media SDK (com.hik.mcrsdk), a camera device SDK that can't be had
 * here: the type of a playback time. The app only declares fields of it; there is no video.
 */
package com.hik.mcrsdk.rtsp;

public class ABS_TIME {
}
