/*
 * Wraps the question calls of the server. addQuestion reads each picture file whole into memory
 * and sends it Base64-encoded as form fields pic1, pic2 and so on after picCount, while the list
 * calls share list, which turns the answer's Items into DataItems.
 */
package com.sydara.jtls.util;

import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Questions to the lawyers: posting one with its pictures, the user's and everyone's questions,
 * search, and one question with its answers.
 */
public class QuestionSystem extends WebSystem {

	/** Posts a question with the pictures at picPaths. data: the new question's id. */
	public ResultData addQuestion(int pno, int typeID, String title, String content, List<String> picPaths)
			throws IOException {
		// Arrays.asList is fixed-size, so it is copied into an ArrayList before the picture fields
		// are appended.
		List<Object> fields = new ArrayList<Object>(Arrays.<Object> asList("pno", pno, "typeID", typeID, "title",
				title, "content", content, "picCount", picPaths.size()));
		for (int i = 0; i < picPaths.size(); i++) {
			File file = new File(picPaths.get(i));
			byte[] data = new byte[(int) file.length()];
			// A missing file throws here, and addQuestion leaves before anything is posted.
			FileInputStream in = new FileInputStream(file);
			try {
				// read may return fewer bytes than asked, so the loop keeps reading until the
				// array is full.
				for (int n = 0; n < data.length;) {
					n += in.read(data, n, data.length - n);
				}
			} finally {
				in.close();
			}
			// Names start at 1: the first path is sent as pic1, the third as pic3.
			fields.add("pic" + (i + 1));
			fields.add(PublicSystem.encodeBase64(data));
		}
		ResultData rd = post("AddQuestion", fields.toArray());
		Element e = item(rd);
		if (e != null) {
			// data is an Integer boxed from the Item's ID, 0 if the attribute is missing.
			rd.setData(intAttr(e, "ID"));
		}
		return rd;
	}

	/** data: the user's questions, a List of DataItem (count: answers); total: all of them. */
	public ResultData getMyQuestionList(int pno, int page, int size) {
		return list(post("GetMyQuestionList", "pno", pno, "page", page, "size", size));
	}

	public ResultData getAllQuestionList(int page, int size) {
		return list(post("GetAllQuestionList", "page", page, "size", size));
	}

	public ResultData searchQuestion(String keys, int page, int size) {
		return list(post("SearchQuestion", "keys", keys, "page", page, "size", size));
	}

	private static ResultData list(ResultData rd) {
		rd.setData(readItems(rd));
		return rd;
	}

	/** data: the question as a DataItem, its answers as replies (title: the lawyer). */
	public ResultData getQuestion(int id) {
		ResultData rd = post("GetQuestion", "id", id);
		Element e = item(rd);
		if (e != null) {
			rd.setData(readItem(e));
		}
		return rd;
	}
}
