/*
 * Holds one parsed Item of a server answer. WebSystem.readItem fills it from the item's attributes
 * and text, and keeps Answer or Reply children as nested DataItems in replies; the same class
 * serves every list kind, so each field means whatever that list's attributes give it.
 */
package com.sydara.jtls.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a server list: a content item, question, favourite, comment, push or advice, with
 * its replies (a question's answers, an advice's reply).
 */
public class DataItem {
	/**
	 * Defaults are 0, false and empty strings, which is also what intAttr and getAttribute yield
	 * when an attribute is missing.
	 */
	private int id;
	private int dataID;
	private String title = "";
	private String time = "";
	private String content = "";
	private int type;
	private int count;
	private boolean isNew;
	/**
	 * Never null and starts empty; the getter hands out the live list, so readItem adds replies
	 * straight into it.
	 */
	private List<DataItem> replies = new ArrayList<DataItem>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** The item a comment or push points at. */
	public int getDataID() {
		return dataID;
	}

	public void setDataID(int dataID) {
		this.dataID = dataID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** A push's OpenType or a question's TypeID. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** A question's answer count. */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** An unread push. */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public List<DataItem> getReplies() {
		return replies;
	}
}
