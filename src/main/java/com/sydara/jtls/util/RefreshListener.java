/*
 * Callback interface a question page calls on its host screen when counts change or a question is
 * posted.
 */
package com.sydara.jtls.util;

/**
 * What the ask screen's pages tell their screen: the user's and everyone's question counts, and a
 * posted question.
 */
public interface RefreshListener {
	void onMyQuestionChange(int count);

	void onPostQuestion(String title, String content);

	void onAllQuestionChange(int count);
}
