/*
 * Turns content answers into typed data: each public call posts through WebSystem.post, then
 * parses rd.root into HotPointItem or DataItem objects stored as the result's data.
 * readHotPointXML reparses XML text saved earlier through the same readHotPoints used for live
 * answers, so both paths give equal lists.
 */
package com.sydara.jtls.util;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Content: the home page's hot points, the items of a category, law and case search, one item.
 */
public class DataItemSystem extends WebSystem {

	/** data: a List of HotPointItem; getXml() is what readHotPointXML reads back. */
	public ResultData getHotPointList() {
		ResultData rd = post("GetHotPointList");
		// When the server was not reached the root is null, and readHotPoints then sets an empty
		// list rather than null.
		rd.setData(readHotPoints(rd.root));
		return rd;
	}

	public List<HotPointItem> readHotPointXML(String text) {
		// parse returns null on unreadable text, so bad or empty saved XML yields an empty list.
		return readHotPoints(parse(text));
	}

	private static List<HotPointItem> readHotPoints(Element root) {
		List<HotPointItem> list = new ArrayList<HotPointItem>();
		for (Element e : items(root)) {
			HotPointItem item = new HotPointItem();
			item.setId(intAttr(e, "ID"));
			item.setImageFile(e.getAttribute("ImageFile"));
			list.add(item);
		}
		return list;
	}

	/** data: the items of category pid, a List of DataItem; getTotalCount() counts them all. */
	public ResultData getDataList(int pid, int page, int size) {
		ResultData rd = post("GetDataList", "pid", pid, "page", page, "size", size);
		rd.setData(readItems(rd));
		return rd;
	}

	/** type 2 searches the laws, 1 the cases; data and total as getDataList. */
	public ResultData searchData(int type, String keys, int page, int size) {
		ResultData rd = post("SearchData", "type", type, "keys", keys, "page", page, "size", size);
		rd.setData(readItems(rd));
		return rd;
	}

	/** data: the DataItem with its text; dataType 2001 is a hot point, others a content item. */
	public ResultData getDataContent(int id, int dataType) {
		ResultData rd = post("GetDataContent", "id", id, "dataType", dataType);
		// Only the first Item is read; with no Item, data stays null.
		Element e = item(rd);
		if (e != null) {
			rd.setData(readItem(e));
		}
		return rd;
	}
}
