package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the share library's cache helper: the app's cache folder, or a folder in it.
 */
public class R {
	public static String getCachePath(Context context, String folder) {
		File dir = folder == null ? context.getCacheDir() : new File(context.getCacheDir(), folder);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
