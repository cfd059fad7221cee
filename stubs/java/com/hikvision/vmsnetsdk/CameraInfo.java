/*
 * Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk), a camera device SDK that can't be
 * had here: one camera of the list that XMLParser.parseCameraListInfo reads.
 */
package com.hikvision.vmsnetsdk;

public class CameraInfo {
	public String cameraID;
	public String name;
	public boolean isOnline;
}
