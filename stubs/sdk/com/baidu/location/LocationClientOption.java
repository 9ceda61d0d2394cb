package com.baidu.location;

/**
 * Stand-in for the location library's options (see LocationClient).
 */
public class LocationClientOption {
	private boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
