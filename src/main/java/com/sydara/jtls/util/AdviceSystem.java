/*
 * Each method calls WebSystem's post with an action name and name-value pairs. getUserAdviceList
 * also keeps the total in TotalCount and replaces the data with readItems' result.
 */
package com.sydara.jtls.util;

/**
 * The users' advice (suggestions) and the replies to it.
 */
public class AdviceSystem extends WebSystem {
	/** The total of the last list loaded. */
	public int TotalCount = 0;

	/** data: a List of DataItem with its reply; user pno's advice, or the device's when pno < 1. */
	public ResultData getUserAdviceList(int pno, String deviceID, int page, int size) {
		ResultData rd = post("GetUserAdviceList", "pno", pno, "deviceID", deviceID, "page", page, "size", size);
		TotalCount = rd.getTotalCount();
		rd.setData(readItems(rd));
		return rd;
	}

	public ResultData addAdvice(int pno, String deviceID, String content) {
		return post("AddAdvice", "pno", pno, "deviceID", deviceID, "content", content);
	}
}
