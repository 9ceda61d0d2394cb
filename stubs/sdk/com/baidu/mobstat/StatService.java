/*
 * Both calls are empty, whereas the real ones record page visits.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the analytics library: page starts and ends are not reported anywhere.
 */
public class StatService {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
