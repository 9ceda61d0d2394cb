/*
 * Pairs a hot point image's local file path with the index of the banner page that shows it.
 */
package com.sydara.jtls.util;

/**
 * A downloaded hot point image: its file and the banner page it belongs to.
 */
public class HotPointFile {
	private String file;
	private int index;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
