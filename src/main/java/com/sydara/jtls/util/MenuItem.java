/*
 * Immutable holder of a menu's id, parent id and title, built by MenuSystem.getAllMenu from each
 * Item.
 */
package com.sydara.jtls.util;

/**
 * One menu of the server's, as JTMainTab keeps them in MyApp.
 */
public class MenuItem {
	private final int id;
	private final int parentID;
	private final String title;

	public MenuItem(int id, int parentID, String title) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
	}
}
