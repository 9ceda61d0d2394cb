/*
 * setOpenGps is ignored, whereas the real option keeps it.
 */
package com.baidu.location;

/**
 * Stand-in for the location library's options (see LocationClient).
 */
public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}
}
