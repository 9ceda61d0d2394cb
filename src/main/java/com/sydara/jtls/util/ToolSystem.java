/*
 * Gets constant texts, the app parameter and the score table from the server, and reads back text
 * saved earlier in the history or in the WorkerRight preferences. The two GetConstContent calls
 * return raw XML as data, so a caller can save it and later parse it with readContentXML or
 * readMoreContentXML the same way for a live or a saved answer.
 */
package com.sydara.jtls.util;

import android.content.Context;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Constant texts, the parameter, scores, and the history and cache they fall back on.
 */
public class ToolSystem extends WebSystem {

	/** data: the answer's XML, which readContentXML reads. */
	public ResultData GetConstContent(int id) {
		ResultData rd = post("GetConstContent", "id", id);
		// On failure getXml is the empty string, so data is "" and readContentXML then gives "".
		rd.setData(rd.getXml());
		return rd;
	}

	/** data: the answer's XML with every constant, which readMoreContentXML reads. */
	public ResultData GetConstContentAll() {
		ResultData rd = post("GetConstContentAll");
		rd.setData(rd.getXml());
		return rd;
	}

	/** The first constant's text, or "". */
	public String readContentXML(String xml) {
		List<Element> list = items(parse(xml));
		// getTextContent joins all text under the item, nested elements included.
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	/** Every constant, or null when xml can't be read. */
	public List<ConstContentItem> readMoreContentXML(String xml) {
		Element root = parse(xml);
		if (root == null) {
			return null;
		}
		List<ConstContentItem> list = new ArrayList<ConstContentItem>();
		for (Element e : items(root)) {
			ConstContentItem item = new ConstContentItem();
			item.setPNo(intAttr(e, "ID"));
			item.setContent(e.getTextContent());
			list.add(item);
		}
		return list;
	}

	/** The text saved for (id, type), or "". */
	public String getHistory(int id, int type, Context ctx) {
		return new DatabaseManager(ctx).getHistoryDataXml(id, type);
	}

	/** data: the parameter text, "version||apk url||share url". */
	public ResultData getParameter() {
		ResultData rd = post("GetParameter");
		if (rd.root != null) {
			// Whitespace around the text is trimmed; Util.SaveParameter splits the result on "||".
			rd.setData(rd.root.getTextContent().trim());
		}
		return rd;
	}

	public String GetStringFromCache(Context ctx, String key, String def) {
		// The same preferences file Util.SaveParameter writes; def comes back when the key was
		// never saved.
		return ctx.getSharedPreferences("WorkerRight", Context.MODE_PRIVATE).getString(key, def);
	}

	/** The scores for ask, recommend download, register and call lawyer; empty when not loaded. */
	public int[] getAllScore() {
		ResultData rd = post("GetAllScore");
		Element e = item(rd);
		// A refused answer or one with no Item gives a zero-length array, so callers must check
		// the length before reading indexes 0 to 3.
		if (!rd.isSucc() || e == null) {
			return new int[0];
		}
		return new int[] { intAttr(e, "Ask"), intAttr(e, "RecommendDownload"), intAttr(e, "Register"),
				intAttr(e, "CallLawyer") };
	}
}
