package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share library's entry point (see Platform): there is nothing to stop.
 */
public class ShareSDK {
	/**
	 * Empty here, whereas the real stopSDK releases the library.
	 */
	public static void stopSDK(Context context) {
	}
}
