/*
 * Filled in place by WebSystem.post and then by the calling System class; the setters are
 * package-private, so code outside this package only reads.
 */
package com.sydara.jtls.util;

import org.w3c.dom.Element;

/**
 * One server answer: success, error code (999000 when the server could not be reached or did not
 * answer with a Result), the answer's XML text, the list total and the data the call made of it.
 */
public class ResultData {
	private boolean succ = false;
	private int errorCode = 999000;
	private Object data;
	private String xml = "";
	private int totalCount = 0;

	/** Set when the server answered with a Result; read by the System classes. */
	boolean answered = false;
	/**
	 * Parsed root of the answer, null when the server was not reached; the System classes read
	 * their Items from it.
	 */
	Element root;

	public boolean isSucc() {
		return succ;
	}

	void setSucc(boolean succ) {
		this.succ = succ;
	}

	public int getErrorCode() {
		return errorCode;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Object getData() {
		return data;
	}

	void setData(Object data) {
		this.data = data;
	}

	public String getXml() {
		return xml;
	}

	void setXml(String xml) {
		this.xml = xml;
	}

	public int getTotalCount() {
		return totalCount;
	}

	void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
