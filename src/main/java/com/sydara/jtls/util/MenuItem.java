package com.sydara.jtls.util;

public class MenuItem {
	private final int id;
	private final int parentID;
	private final String title;

	public MenuItem(int id, int parentID, String title) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getParentID() {
		return parentID;
	}

	public String getTitle() {
		return title;
	}
}
