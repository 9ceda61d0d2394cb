/*
 * Immutable record of one pick: the AreaData's id and title, with the AreaSelect that built the
 * dialog as the source.
 */
package com.sydara.jtls.listener;

import java.util.EventObject;

/**
 * An area picked in AreaSelect's dialog.
 */
public class SetAreaEvent extends EventObject {
	private final int areaID;
	private final String areaName;

	public SetAreaEvent(Object source, int areaID, String areaName) {
		super(source);
		this.areaID = areaID;
		this.areaName = areaName;
	}

	public int getAreaID() {
		return areaID;
	}

	public String getAreaName() {
		return areaName;
	}
}
