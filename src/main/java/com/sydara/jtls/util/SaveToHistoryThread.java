/*
 * Runs one DatabaseManager.saveHistory call off the caller's thread, stamped with the time run
 * starts; it must be started, not run directly, to stay off the caller's thread.
 */
package com.sydara.jtls.util;

import android.content.Context;

/**
 * Saves a loaded text to the history on its own thread.
 */
public class SaveToHistoryThread extends Thread {
	private final int id;
	private final int type;
	private final String content;
	private final Context ctx;

	public SaveToHistoryThread(int id, int type, String content, Context ctx) {
		this.id = id;
		this.type = type;
		this.content = content;
		// Keeps only the application context, so a finished screen is not held while the save
		// runs.
		this.ctx = ctx.getApplicationContext();
	}

	@Override
	public void run() {
		new DatabaseManager(ctx).saveHistory(id, type, content, System.currentTimeMillis());
	}
}
