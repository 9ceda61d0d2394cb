/*
 * Implemented by the search lists' activity and called on the main thread.
 */
package com.sydara.jtls.listener;

/**
 * A search list's result count: type 1 cases, 2 laws.
 */
public interface RefreshCountListener {
	void onCountChange(int type, int count);
}
