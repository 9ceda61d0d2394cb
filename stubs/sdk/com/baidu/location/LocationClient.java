/*
 * start is empty, so no location ever arrives, unlike the real client.
 */
package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the location library's client (a device service): it never reports a position.
 */
public class LocationClient {

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
