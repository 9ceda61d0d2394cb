/*
 * Loads the menu tree and keeps the last answer's XML in this instance for GetXML.
 */
package com.sydara.jtls.util;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class MenuSystem extends WebSystem {
	private String xml = "";

	/** data: every menu, a List of MenuItem; GetXML() then gives the answer's XML. */
	public ResultData getAllMenu() {
		ResultData rd = post("GetAllMenu");
		List<MenuItem> list = new ArrayList<MenuItem>();
		for (Element e : items(rd.root)) {
			list.add(new MenuItem(intAttr(e, "ID"), intAttr(e, "ParentID"), e.getAttribute("Title")));
		}
		rd.setData(list);
		// Overwritten on every call, even a failed one, where it becomes the empty string.
		xml = rd.getXml();
		return rd;
	}

	public String GetXML() {
		return xml;
	}
}
