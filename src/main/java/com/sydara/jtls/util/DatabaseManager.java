/*
 * Stores one text per (DataID, DataType) pair in an SQLite table created on first open;
 * saveHistory overwrites the row for a pair and getHistoryDataXml reads it back. Every call opens
 * the database and closes it before returning, and a static lock serialises calls across all
 * instances, since each SaveToHistoryThread or ToolSystem.getHistory builds its own manager.
 */
package com.sydara.jtls.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local history: the last text loaded from the server for each (data id, data type), so a
 * screen has something to show when the server can't be reached.
 */
public class DatabaseManager {
	private static final Object LOCK = new Object();
	private final SQLiteOpenHelper helper;

	public DatabaseManager(Context ctx) {
		// The application context outlives any activity passed in, so the helper holds no screen.
		helper = new SQLiteOpenHelper(ctx.getApplicationContext(), "jtls.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE History (DataID INTEGER, DataType INTEGER, Xml TEXT, Time INTEGER,"
						+ " PRIMARY KEY (DataID, DataType))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void saveHistory(int id, int type, String xml, long time) {
		// The lock is static, so saves and reads from separate managers never run at the same
		// time.
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("DataID", id);
			values.put("DataType", type);
			values.put("Xml", xml);
			values.put("Time", time);
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// The composite primary key plus CONFLICT_REPLACE makes a second save for the same
				// pair replace the first row instead of failing.
				db.insertWithOnConflict("History", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			} finally {
				db.close();
			}
		}
	}

	/** The saved text, or "" when there is none. */
	public String getHistoryDataXml(int id, int type) {
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				Cursor c = db.rawQuery("SELECT Xml FROM History WHERE DataID = ? AND DataType = ?",
						new String[] { String.valueOf(id), String.valueOf(type) });
				try {
					return c.moveToFirst() ? c.getString(0) : "";
				} finally {
					c.close();
				}
			} finally {
				db.close();
			}
		}
	}
}
