package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the location library's client (a device service): it only keeps whether it runs
 * and with which option; no position is ever reported.
 */
public class LocationClient {
	private boolean started;
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
