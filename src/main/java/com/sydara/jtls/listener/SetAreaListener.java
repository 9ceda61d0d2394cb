/*
 * AreaSelect calls doAction on the main thread for each tapped row.
 */
package com.sydara.jtls.listener;

import java.util.EventListener;

public interface SetAreaListener extends EventListener {
	void doAction(SetAreaEvent event);
}
