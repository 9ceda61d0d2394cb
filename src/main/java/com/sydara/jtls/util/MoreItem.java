/*
 * Plain holder for one list row's settings, filled by its screen and read by the adapter that
 * draws it.
 */
package com.sydara.jtls.util;

/**
 * One row of a MoreListAdapter list: what it does (typeID), its logo, title, remark (may hold
 * HTML), new-flag and the logo after the remark.
 */
public class MoreItem {
	/**
	 * typeID tells the screen which action the row starts; the class itself gives the values no
	 * meaning.
	 */
	private int typeID;
	/**
	 * logoResourceID and remarkLogoResourceID are Android resource ids and stay 0 until set.
	 */
	private int logoResourceID;
	private String title = "";
	private String remark = "";
	private boolean newFlag = false;
	private int remarkLogoResourceID;

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getLogoResourceID() {
		return logoResourceID;
	}

	public void setLogoResourceID(int logoResourceID) {
		this.logoResourceID = logoResourceID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isNewFlag() {
		return newFlag;
	}

	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}

	public int getRemarkLogoResourceID() {
		return remarkLogoResourceID;
	}

	public void setRemarkLogoResourceID(int remarkLogoResourceID) {
		this.remarkLogoResourceID = remarkLogoResourceID;
	}
}
