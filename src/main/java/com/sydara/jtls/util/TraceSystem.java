/*
 * Writes a trace line to the Android log, tagged Trace and prefixed with the context's class name.
 */
package com.sydara.jtls.util;

import android.content.Context;
import android.util.Log;

/**
 * The usage record: which screen was opened, with an optional note.
 */
public class TraceSystem {
	public static void addTrace(Context ctx, String text) {
		Log.i("Trace", ctx.getClass().getSimpleName() + " " + text);
	}
}
