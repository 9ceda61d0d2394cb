/*
 * Holds one hot point as readHotPoints parses it: the Item's ID and its ImageFile attribute.
 */
package com.sydara.jtls.util;

public class HotPointItem {
	private int id;
	private String imageFile = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}
}
