/*
 * Holds one constant text the server returns, keyed by the number readMoreContentXML takes from
 * the item's ID attribute.
 */
package com.sydara.jtls.util;

/**
 * A constant text from the server, by its number (e.g. 111502 the hot search words).
 */
public class ConstContentItem {
	private int pNo;
	private String content = "";

	public int getPNo() {
		return pNo;
	}

	public void setPNo(int pNo) {
		this.pNo = pNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
